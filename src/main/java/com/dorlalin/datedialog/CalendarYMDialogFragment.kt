/*
 * Shows a bottom-anchored dialog in which the user picks a year, month, day, hour, minute and
 * second from PickerView columns, each bounded by a base Calendar and a direction type. The type
 * can allow only times up to the base, any time, or only times from the base onward. getInstance
 * stores the base and the starting selection in the arguments, and onCreate reads them back into
 * fields. onViewCreated fills the year column first; each column's select listener stores its
 * value and rebuilds the next column's list. Each rebuild posts a handler message that loads the
 * list into the view and adjusts the selection. The confirm button turns the six fields into a
 * Calendar for the callback.
 */
package com.dorlalin.datedialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dorlalin.library.R
import java.util.Calendar

/**
 * The fields year to second hold the current selection, with month 1-based (1 to 12); the pickers
 * and the confirm button both read them.
 */
class CalendarYMDialogFragment : DialogFragment() {

    /**
     * Kept only in this field and not written to any Bundle, so an instance recreated from saved
     * state has no callback until setCallback is called again.
     */
    private var dateCallback: DateCallback? = null
    /**
     * Returns this so the setters can be chained after getInstance.
     */
    fun setCallback(dateCallback: DateCallback?): CalendarYMDialogFragment {
        this.dateCallback = dateCallback
        return this
    }
    /**
     * 基础时间
     */
    private lateinit var calendar: Calendar
    /**
     * -1 表示筛选late的
     * 0  表示筛选所有的
     * 1  表示筛选feature
     */
    private var type = 0
    /**
     * 选中年
     */
    private var year = 0
    /**
     * 选中月
     */
    private var month = 0
    /**
     * 选中日
     */
    private var day = 0
    /**
     * 选中小时
     */
    private var hour = 0
    /**
     * 选中分钟
     */
    private var minute = 0
    /**
     * 选中秒
     */
    private var second = 0

    /**
     * Read only in init, so changes made after the view is created have no effect; hiding a column
     * also hides the TextView paired with it.
     */
    private var yearShow = true
    private var monthShow = true
    private var dayShow = true
    private var hourShow = true
    private var minuteShow = true
    private var secondShow = true
    /**
     * Public and read only by init, which puts the column background drawables in place when it is
     * true; it has to be set before the view is created.
     */
    var showlines = true

    /**
     * Each list holds decimal strings with no leading zeros, because the select listeners parse
     * the picked text with toInt and compare it numerically with the fields.
     */
    private var yearList: ArrayList<String> = arrayListOf()
    private var monthList: ArrayList<String> = arrayListOf()
    private var dayList: ArrayList<String> = arrayListOf()
    private var hourList: ArrayList<String> = arrayListOf()
    private var minuteList: ArrayList<String> = arrayListOf()
    private var secondList: ArrayList<String> = arrayListOf()

    /**
     * Shown in tv_pop_date by init; like the callback, it is not saved with the instance state.
     */
    private var title = "选择时间"

    fun setTitle(title: String): CalendarYMDialogFragment {
        this.title = title
        return this
    }

    fun setVisible(
        yearShow: Boolean, monthShow: Boolean, dayShow: Boolean,
        hourShow: Boolean, minuteShow: Boolean, secondShow: Boolean
    ): CalendarYMDialogFragment {
        this.yearShow = yearShow
        this.monthShow = monthShow
        this.dayShow = dayShow
        this.hourShow = hourShow
        this.minuteShow = minuteShow
        this.secondShow = secondShow
        return this
    }

    /**
     * Fills yearList directly and posts no message; setData loads it into the year column itself.
     */
    private fun getYearList() {
        yearList.clear()
        // Only the sign of type matters, so any negative value acts like -1. With base year Y the
        // list is Y-5..Y+5 for 0, Y-10..Y for negative and Y..Y+10 for positive, 11 entries in
        // each case.
        if (type == 0) {
            // 当前年-5 ~当前年+5
            for (i in calendar.get(Calendar.YEAR) - 5..calendar.get(Calendar.YEAR) + 5) {
                yearList.add("${i}")
            }
        } else if (type < 0) {
            // 当前年 - 10~当前年
            for (i in calendar.get(Calendar.YEAR) - 10..calendar.get(Calendar.YEAR)) {
                yearList.add("${i}")
            }
        } else if (type > 0) {
            // 当前年 ~当前年+10
            for (i in calendar.get(Calendar.YEAR)..calendar.get(Calendar.YEAR) + 10) {
                yearList.add("${i}")
            }

        }
    }

    /**
     * Called from the year listener after year is updated, so the bounds depend on the year just
     * picked.
     */
    private fun getMonthList() {
        monthList.clear()
        if (type == 0) {
            for (i in 1..12) {
                monthList.add("$i")
            }
        } else if (type < 0) {
            // 当前年只到当前月
            if (year == calendar.get(Calendar.YEAR)) {
                // Calendar.MONTH is 0-based, hence the +1. For a base month of March (MONTH = 2)
                // in the base year, the past list is 1..3.
                for (i in 1..calendar.get(Calendar.MONTH)+1) {
                    monthList.add("$i")
                }
            } else {
                for (i in 1..12) {
                    monthList.add("$i")
                }
            }


        } else if (type > 0) {
            // 当前年从当前月开始
            if (year == calendar.get(Calendar.YEAR)) {
                // For the same March base, the future list is 3..12. In other years all twelve
                // months are allowed.
                for (i in calendar.get(Calendar.MONTH)+1..12) {
                    monthList.add("$i")
                }
            } else {
                for (i in 1..12) {
                    monthList.add("$i")
                }
            }


        }
        // The handler loads the list into v_month and may move the selection into the new range.
        handler.sendEmptyMessage(1)

    }
    /**
     * Depends on both year and month, so the month listener must have stored month before this
     * runs.
     */
    private fun getDayList() {
        dayList.clear()

        if (type == 0) {
            // getDaysByYearMonth gives the real month length, so February gets 28 or 29 entries.
            val lastDay = getDaysByYearMonth(year,month)
            for (i in 1..lastDay) {
                dayList.add("$i")
            }
        } else if (type < 0) {
            // 当前月只到今天
            if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH)+1) {
                // In the base month of a past-only dialog the list ends at the base day. A base
                // day of 12 gives 1..12, which always has at least one entry.
                val selDay = calendar.get(Calendar.DAY_OF_MONTH)
                for (i in 1..selDay) {
                    dayList.add("$i")
                }
            } else {
                val lastDay = getDaysByYearMonth(year,month)
                for (i in 1..lastDay) {
                    dayList.add("$i")
                }

            }
        } else if (type > 0) {
            // 当前月从今天开始
            if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH)+1) {

                // Starts at the base day. A base day of 20 in a 30-day month gives 20..30, which
                // is 11 entries.
                val selDay = calendar.get(Calendar.DAY_OF_MONTH)
                val lastDay = getDaysByYearMonth(year,month)
                for (i in selDay..lastDay) {
                    dayList.add("$i")
                }
            } else {
                val lastDay = getDaysByYearMonth(year,month)
                for (i in 1..lastDay) {
                    dayList.add("$i")
                }
            }
        }
        handler.sendEmptyMessage(2)
    }
    /**
     * Narrows the range only when year, month and day all equal the base date. Every other case,
     * including type 0, falls through to the full 0..23.
     */
    private fun getHourList() {
        hourList.clear()

        if (type < 0) {
            if (year == calendar.get(Calendar.YEAR) &&
                month == calendar.get(Calendar.MONTH) + 1 &&
                day == calendar.get(Calendar.DATE)
            ) {
                val selHour = calendar.get(Calendar.HOUR_OF_DAY)
                for (i in 0..selHour) {
                    hourList.add("$i")
                }
                // The early return skips the full-range fill below, and each branch posts message
                // 3 itself.
                handler.sendEmptyMessage(3)
                return
            }
        }

        if (type > 0) {
            if (year == calendar.get(Calendar.YEAR) &&
                month == calendar.get(Calendar.MONTH) + 1 &&
                day == calendar.get(Calendar.DATE)
            ) {

                // A base HOUR_OF_DAY of 15 gives 15..23, which is 9 entries.
                val selHour = calendar.get(Calendar.HOUR_OF_DAY)
                for (i in selHour..23) {
                    hourList.add("$i")
                }
                handler.sendEmptyMessage(3)
                return
            }
        }

        for (i in 0..23) {
            hourList.add("$i")
        }
        handler.sendEmptyMessage(3)
    }

    /**
     * Same pattern as the hours, one level down: the list is trimmed at the base minute only when
     * the date and the hour both match the base, and otherwise it is 0..59.
     */
    private fun getMinuteList() {
        minuteList.clear()

        if (type < 0) {
            if (year == calendar.get(Calendar.YEAR) &&
                month == calendar.get(Calendar.MONTH) + 1 &&
                day == calendar.get(Calendar.DATE) &&
                hour == calendar.get(Calendar.HOUR_OF_DAY)
            ) {
                val selMinute = calendar.get(Calendar.MINUTE)
                for (i in 0..selMinute) {
                    minuteList.add("$i")
                }
                handler.sendEmptyMessage(4)
                return
            }
        }

        if (type > 0) {
            if (year == calendar.get(Calendar.YEAR) &&
                month == calendar.get(Calendar.MONTH) + 1 &&
                day == calendar.get(Calendar.DATE) &&
                hour == calendar.get(Calendar.HOUR_OF_DAY)
            ) {

                val selMinute = calendar.get(Calendar.MINUTE)
                for (i in selMinute..59) {
                    minuteList.add("$i")
                }
                handler.sendEmptyMessage(4)
                return
            }
        }

        for (i in 0..59) {
            minuteList.add("$i")
        }
        handler.sendEmptyMessage(4)
    }

    /**
     * Trimmed at the base second only when year through minute all match the base; posts message
     * 5.
     */
    private fun getSecondList() {
        secondList.clear()

        if (type < 0) {
            if (year == calendar.get(Calendar.YEAR) &&
                month == calendar.get(Calendar.MONTH) + 1 &&
                day == calendar.get(Calendar.DATE) &&
                hour == calendar.get(Calendar.HOUR_OF_DAY) &&
                minute == calendar.get(Calendar.MINUTE)
            ) {
                val selSecond = calendar.get(Calendar.SECOND)
                for (i in 0..selSecond) {
                    secondList.add("$i")
                }
                handler.sendEmptyMessage(5)
                return
            }
        }

        if (type > 0) {
            if (year == calendar.get(Calendar.YEAR) &&
                month == calendar.get(Calendar.MONTH) + 1 &&
                day == calendar.get(Calendar.DATE) &&
                hour == calendar.get(Calendar.HOUR_OF_DAY) &&
                minute == calendar.get(Calendar.MINUTE)
            ) {

                val selSecond = calendar.get(Calendar.SECOND)
                for (i in selSecond..59) {
                    secondList.add("$i")
                }
                handler.sendEmptyMessage(5)
                return
            }
        }

        for (i in 0..59) {
            secondList.add("$i")
        }
        handler.sendEmptyMessage(5)
    }
    /**
     * month is 1-based here, matching the fields, and is converted to Calendar's 0-based month.
     */
    private fun getDaysByYearMonth(year: Int, month: Int): Int {
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month - 1)
        // Setting the day of month to 1 before the roll keeps the date inside the requested month.
        // Today's day, say 31, could otherwise push a shorter month into the next one.
        cal.set(Calendar.DATE, 1)
        // roll changes only the day field and wraps within the month. Day 1 rolled by -1 becomes
        // the last day, for example 29 for February in a leap year, or 30 for April.
        cal.roll(Calendar.DATE, -1)
        val maxDate = cal.get(Calendar.DATE)
        return maxDate
    }

    /**
     * The no-argument Handler runs on the looper of the thread that creates the fragment. Messages
     * 1 to 5 each load one column's freshly built list and choose its selection.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A message can still be handled after the view is gone. Without this check,
            // requireView would throw.
            if (view == null) return
            when (msg.what) {
                1 -> {
                    requireView()?.findViewById<PickerView>(R.id.v_month)?.setData(monthList)

                    if (type < 0) {
                        // The past list is 1..k. A month past k, such as 5 against 1..3, selects
                        // the last entry, "3". When month equals k the last entry is the same
                        // value anyway.
                        if (monthList.size <= month) {
                            // 位置调整
                            requireView()?.findViewById<PickerView>(R.id.v_month)?.setSelected(monthList[monthList.size-1])

                        } else {
                            requireView()?.findViewById<PickerView>(R.id.v_month)?.setSelected("${month}")
                        }
                    } else if (type > 0) {
                        // The future list is m..12 with size 13-m, so month <= 12-size means month
                        // < m. Against 3..12 (size 10), month 2 selects "3" and month 3 selects
                        // "3" directly.
                        if (month <= 12 - monthList.size) {
                            // 位置调整
                            requireView()?.findViewById<PickerView>(R.id.v_month)?.setSelected(monthList[0])

                        } else {
                            requireView()?.findViewById<PickerView>(R.id.v_month)?.setSelected("${month}")
                        }
                    } else {
                        requireView()?.findViewById<PickerView>(R.id.v_month)?.setSelected("${month}")
                    }


                }
                2 -> {
                    requireView()?.findViewById<PickerView>(R.id.v_day)?.setData(dayList)

                    // Covers a day that the new month lacks, such as day 31 after switching to a
                    // 30-day month. This check comes before the type checks, so it applies to
                    // every type.
                    if (day > getDaysByYearMonth(year,month)) {
                        // 位置调整
                        requireView()?.findViewById<PickerView>(R.id.v_day)?.setSelected(dayList[dayList.size-1])
                    } else if (type > 0) {
                        // The future list runs from the base day d to the last day L, with size
                        // L-d+1, so this condition means day < d. Such a day selects the first
                        // entry.
                        if (day <= getDaysByYearMonth(year,month) - dayList.size) {
                            // 位置调整
                            requireView()?.findViewById<PickerView>(R.id.v_day)?.setSelected(dayList[0])
                        } else {
                            requireView()?.findViewById<PickerView>(R.id.v_day)?.setSelected("${day}")
                        }
                    } else if (type < 0 && dayList.size < day) {
                        // The past list 1..k has size k, so any day after k selects the last
                        // entry.
                        requireView()?.findViewById<PickerView>(R.id.v_day)?.setSelected(dayList[dayList.size-1])
                    } else {
                        requireView()?.findViewById<PickerView>(R.id.v_day)?.setSelected("${day}")
                    }
                }
                3 -> {
                    requireView()?.findViewById<PickerView>(R.id.v_hour)?.setData(hourList)

                    if (type < 0) {
                        // Same rule as for months on the 0..h list: an hour after h selects h.
                        if (hourList.size <= hour) {
                            // 位置调整
                            requireView()?.findViewById<PickerView>(R.id.v_hour)?.setSelected(hourList[hourList.size-1])

                        } else {
                            requireView()?.findViewById<PickerView>(R.id.v_hour)?.setSelected("${hour}")
                        }
                    } else if (type > 0) {
                        // The future list h..23 has size 24-h, so hour <= 24-size means hour <= h,
                        // and the first entry h is selected.
                        if (hour <= 24 - hourList.size) {
                            // 位置调整
                            requireView()?.findViewById<PickerView>(R.id.v_hour)?.setSelected(hourList[0])

                        } else {
                            requireView()?.findViewById<PickerView>(R.id.v_hour)?.setSelected("${hour}")
                        }
                    } else {
                        requireView()?.findViewById<PickerView>(R.id.v_hour)?.setSelected("${hour}")
                    }


                }
                4 -> {
                    requireView()?.findViewById<PickerView>(R.id.v_minite)?.setData(minuteList)

                    if (type < 0) {
                        if (minuteList.size <= minute) {

                            // 位置调整
                            requireView()?.findViewById<PickerView>(R.id.v_minite)?.setSelected(minuteList[minuteList.size-1])

                        } else {
                            requireView()?.findViewById<PickerView>(R.id.v_minite)?.setSelected("${minute}")
                        }
                    } else if (type > 0) {
                        // Same arithmetic as for hours, with 60 minutes: the list m..59 has size
                        // 60-m.
                        if (minute <= 60 - minuteList.size) {
                            // 位置调整
                            requireView()?.findViewById<PickerView>(R.id.v_minite)?.setSelected(minuteList[0])

                        } else {
                            requireView()?.findViewById<PickerView>(R.id.v_minite)?.setSelected("${minute}")
                        }
                    } else {
                        requireView()?.findViewById<PickerView>(R.id.v_minite)?.setSelected("${minute}")
                    }


                }
                5 -> {
                    requireView()?.findViewById<PickerView>(R.id.v_second)?.setData(secondList)

                    if (type < 0) {
                        if (secondList.size <= second) {
                            // 位置调整
                            requireView()?.findViewById<PickerView>(R.id.v_second)?.setSelected(secondList[secondList.size-1])

                        } else {
                            requireView()?.findViewById<PickerView>(R.id.v_second)?.setSelected("${second}")
                        }
                    } else if (type > 0) {
                        // The list s..59 has size 60-s, so any second <= s selects s.
                        if (second <= 60 - secondList.size) {
                            // 位置调整
                            requireView()?.findViewById<PickerView>(R.id.v_second)?.setSelected(secondList[0])

                        } else {
                            requireView()?.findViewById<PickerView>(R.id.v_second)?.setSelected("${second}")
                        }
                    } else {
                        requireView()?.findViewById<PickerView>(R.id.v_second)?.setSelected("${second}")
                    }

                }
            }

        }
    }

    /**
     * Saved state, when present, takes priority over the arguments. The fragment must come from
     * getInstance or be restored, because otherwise calendar stays uninitialized and the first
     * list build throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = savedInstanceState ?: arguments
        bundle?.let {
            // The keys match those written by getInstance and onSaveInstanceState; all eight have
            // to stay in sync across the three places.
            calendar = it.getSerializable("baseCal") as Calendar
            type = it.getInt("type")
            year = it.getInt("selYear")
            month = it.getInt("selMonth")
            day = it.getInt("selDay")
            hour = it.getInt("selHour")
            minute = it.getInt("selMinute")
            second = it.getInt("selSecond")

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window.requestFeature must be called before the dialog's content is set, which is why it
        // is done here, before the layout is inflated.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_date_ym, container)
    }

    /**
     * Also called by the confirm button with the arguments bundle as outState, which copies the
     * current selection into the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putSerializable("baseCal", calendar)
        outState.putInt("type", type)
        outState.putInt("selYear", year)
        outState.putInt("selMonth", month)
        outState.putInt("selDay", day)
        outState.putInt("selHour", hour)
        outState.putInt("selMinute", minute)
        outState.putInt("selSecond", second)
    }

    /**
     * Window attributes are set here rather than in onCreateView because the dialog's window is
     * configured by this point in the lifecycle.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            // A transparent window background lets the layout's own background shapes show at the
            // dialog edges.
            it.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            val dm = DisplayMetrics()
            activity?.let {
                it.windowManager?.defaultDisplay?.getMetrics(dm)
            }
            // Full width, bottom gravity and wrap-content height make the dialog sit along the
            // bottom edge, with the FragmentDialogAnimation style applied.
            val lp = it.attributes?.apply {
                windowAnimations = R.style.FragmentDialogAnimation
                gravity = Gravity.BOTTOM
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT

            }
            it.attributes = lp
        }
    }

    /**
     * The order matters. init hides columns and sets the title, setListener attaches the
     * listeners, and setData then loads the year column, which already has its listener attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setListener()
        setData()
    }

    override fun onDestroyView() {
        // A null token removes every pending message and callback, so no column update targets a
        // destroyed view.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Only sets up appearance and visibility; no list is built here.
     */
    private fun init() {
        requireView().findViewById<TextView>(R.id.tv_pop_date)?.text = title

        if (showlines) {
            requireView()?.findViewById<PickerView>(R.id.v_year)?.background = resources.getDrawable(R.drawable.shape_pickerview_bg_year, null)
            requireView()?.findViewById<PickerView>(R.id.v_month)?.background = resources.getDrawable(R.drawable.shape_pickerview_bg, null)
            requireView()?.findViewById<PickerView>(R.id.v_day)?.background = resources.getDrawable(R.drawable.shape_pickerview_bg, null)
            requireView()?.findViewById<PickerView>(R.id.v_hour)?.background = resources.getDrawable(R.drawable.shape_pickerview_bg, null)
            requireView()?.findViewById<PickerView>(R.id.v_minite)?.background = resources.getDrawable(R.drawable.shape_pickerview_bg, null)
            requireView()?.findViewById<PickerView>(R.id.v_second)?.background = resources.getDrawable(R.drawable.shape_pickerview_bg, null)
        }
        if (!yearShow) {
            requireView()?.findViewById<PickerView>(R.id.v_year)?.visibility = View.GONE
            // 隐藏年
            requireView()?.findViewById<TextView>(R.id.textView)?.visibility = View.GONE
        }

        if (!monthShow) {
            requireView()?.findViewById<PickerView>(R.id.v_month)?.visibility = View.GONE
            requireView()?.findViewById<TextView>(R.id.textView2)?.visibility = View.GONE
        }

        if (!dayShow) {
            requireView()?.findViewById<PickerView>(R.id.v_day)?.visibility = View.GONE
            requireView()?.findViewById<TextView>(R.id.textView3)?.visibility = View.GONE
        }

        if (!hourShow) {
            requireView()?.findViewById<PickerView>(R.id.v_hour)?.visibility = View.GONE
            requireView()?.findViewById<TextView>(R.id.textView4)?.visibility = View.GONE
        }

        if (!minuteShow) {
            requireView()?.findViewById<PickerView>(R.id.v_minite)?.visibility = View.GONE
            requireView()?.findViewById<TextView>(R.id.textView5)?.visibility = View.GONE
        }

        if (!secondShow) {
            requireView()?.findViewById<PickerView>(R.id.v_second)?.visibility = View.GONE
            requireView()?.findViewById<TextView>(R.id.textView6)?.visibility = View.GONE
        }

        // The weight widens the year column only when all six columns are shown. The cast assumes
        // the picker's parent is a ConstraintLayout.
        if (yearShow && monthShow && dayShow && hourShow && minuteShow && secondShow) {
            requireView()?.findViewById<PickerView>(R.id.v_year)?.apply {
                val params = this.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
                params.horizontalWeight = 1.8f
                this.layoutParams = params
            }
        }
    }

    private fun setData() {
        getYearList()
        // Months and later columns are not filled here; they are rebuilt through the listeners
        // starting from the year column.
        requireView().findViewById<PickerView>(R.id.v_year)?.setData(yearList)
        requireView().findViewById<PickerView>(R.id.v_year)?.setSelected("$year")
    }

    private fun setListener() {
        requireView().findViewById<ImageView>(R.id.iv_yes)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Calendar.set takes a 0-based month, and the milliseconds keep the value from
                // getInstance. After the callback, the selection is written into the arguments, so
                // a new view on this instance starts from it.
                dateCallback?.onSelectTime(
                    Calendar.getInstance().apply {
                        //注意月份下标从0开始，所以取值需要减1
                        set(
                            year,
                            month - 1,
                            day,
                            hour,
                            minute,
                            second
                        )
                    }
                )
                // 保存状态
                arguments?.let { onSaveInstanceState(it) }

                dismiss()
            }
        })

        // Each listener first stores its value and then rebuilds only the next column. Building a
        // column from stale fields would test the bounds against the old selection.
        requireView().findViewById<PickerView>(R.id.v_year)?.setOnSelectListener(object : PickerView.OnSelectListener {
            override fun onSelect(text: String, position: Int) {
                year = text.toInt()
                getMonthList()
            }
        })
        requireView().findViewById<PickerView>(R.id.v_month)?.setOnSelectListener(object : PickerView.OnSelectListener {
            override fun onSelect(text: String, position: Int) {
                month = text.toInt()
                getDayList()
            }
        })
        requireView().findViewById<PickerView>(R.id.v_day)?.setOnSelectListener(object : PickerView.OnSelectListener {
            override fun onSelect(text: String, position: Int) {
                day = text.toInt()
                getHourList()
            }
        })
        requireView().findViewById<PickerView>(R.id.v_hour)?.setOnSelectListener(object : PickerView.OnSelectListener {
            override fun onSelect(text: String, position: Int) {
                hour = text.toInt()
                getMinuteList()
            }
        })
        requireView().findViewById<PickerView>(R.id.v_minite)?.setOnSelectListener(object : PickerView.OnSelectListener {
            override fun onSelect(text: String, position: Int) {
                minute = text.toInt()
                getSecondList()
            }
        })
        // Seconds are the last column, so this listener only stores the value and rebuilds no
        // list.
        requireView().findViewById<PickerView>(R.id.v_second)?.setOnSelectListener(object : PickerView.OnSelectListener {
            override fun onSelect(text: String, position: Int) {
                second = text.toInt()
                handler.sendEmptyMessage(6)
            }
        })
    }


    /**
     * Called once per confirm click with a new Calendar built from the selection.
     */
    interface DateCallback {
        abstract fun onSelectTime(calendar: Calendar)
    }

    companion object {

        /**
         * The defaults take every selection from baseCal, with the month converted to 1-based, so
         * a call with no arguments opens on the base time with no bounds (type 0).
         */
        fun getInstance(
            type: Int = 0,
            baseCal: Calendar = Calendar.getInstance(),
            selYear: Int = baseCal.get(Calendar.YEAR),
            selMonth: Int = baseCal.get(Calendar.MONTH) + 1,
            selDay: Int = baseCal.get(Calendar.DAY_OF_MONTH),
            selHour: Int = baseCal.get(Calendar.HOUR_OF_DAY),
            selMinute: Int = baseCal.get(Calendar.MINUTE),
            selSecond: Int = baseCal.get(Calendar.SECOND)
        ): CalendarYMDialogFragment {
            val fragment = CalendarYMDialogFragment()
            val bundle = Bundle()
            // The Bundle keeps Calendar as a Serializable, and onCreate reads it back from the
            // same key.
            bundle.putSerializable("baseCal", baseCal)
            bundle.putInt("type", type)
            bundle.putInt("selYear", selYear)
            bundle.putInt("selMonth", selMonth)
            bundle.putInt("selDay", selDay)
            bundle.putInt("selHour", selHour)
            bundle.putInt("selMinute", selMinute)
            bundle.putInt("selSecond", selSecond)
            fragment.arguments = bundle
            return fragment

        }

    }


}
