/*
 * Shows a title and a message that newInstance stores in the fragment's arguments and onCreateView
 * reads back. The fragment has to be created through newInstance, because onCreateView reads both
 * strings from getArguments.
 */
package hence.matrix.lease.ui.fengshudai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hence.matrix.lease.R;
import hence.matrix.library.base.BaseFragment;

/** The last step of the loan application: the application is in, with what happens next. */
public class FsdFragmentApplySuccess extends BaseFragment {

    public static FsdFragmentApplySuccess newInstance(String title, String message) {
        // The strings are kept in the arguments Bundle, which survives recreation of the fragment,
        // rather than in fields.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        FsdFragmentApplySuccess fragment = new FsdFragmentApplySuccess();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lease_fragment_fsd_apply_success, container, false);
        ((TextView) view.findViewById(R.id.tv_success_title)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.tv_success_message)).setText(getArguments().getString("message"));
        return view;
    }
}
