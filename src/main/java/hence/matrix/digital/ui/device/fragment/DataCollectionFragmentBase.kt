/*
 * Base fragment for data lists: when the view is created it sets a page size of 40 and inflates a
 * footer view for subclasses to use, while refresh handling is left empty.
 */
package hence.matrix.digital.ui.device.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import hence.matrix.library.R
import hence.matrix.library.base.BaseFragment

open class DataCollectionFragmentBase  : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    //底部view
    protected lateinit var footerView: View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pageSize = 40

        // The null parent means the footer is not attached here, and its XML root layout params
        // are ignored. Reading footerView before onViewCreated throws because it is lateinit.
        footerView = LayoutInflater.from(context).inflate(R.layout.base_footer_view, null)


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRefresh() {

    }
}
