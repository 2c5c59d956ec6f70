/*
 * Provides a shared base for fragments: an empty view inflated in onCreate, paging state, a lazily
 * loaded typeface, and flags for refresh and loading status. Subscriptions collected in
 * compositeDisposable, and the fragment's RxBus registration, are released in onDestroyView, so
 * they last as long as the view does. loadData is an empty hook for subclasses.
 */
package hence.matrix.library.base;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

import hence.matrix.library.R;
import hence.matrix.library.utils.AntiShake;
import hence.matrix.library.utils.RxBus;

public class BaseFragment extends Fragment {

    protected View emptyView;
    protected Typeface typeface;

    protected boolean refreshable = true;

    protected int pageIndex = 1;
    /**
     * Fragments page 12 items at a time, unlike the 25 in BaseActivity.
     */
    protected int pageSize = 12;

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public AntiShake antiShake = new AntiShake();

    protected boolean dataLoaded = false;

    public void loadData() {
    }

    /**
     * Loads the font from assets on first use and caches it; it needs an attached activity, or
     * getActivity() returns null.
     */
    public Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf");
        }
        return typeface;
    }

    public boolean getRefreshable() {
        return refreshable;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyView = getLayoutInflater().inflate(R.layout.digital_empty_view, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared when the view is destroyed rather than the fragment, so a fragment whose view is
        // rebuilt starts again with no subscriptions.
        compositeDisposable.clear();
        RxBus.getIntanceBus().unSubscribe(this);
    }
}
