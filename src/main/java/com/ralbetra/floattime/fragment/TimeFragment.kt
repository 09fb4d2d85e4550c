/*
 * Shows the synced time and offset of the site picked from a grid, and lets the user open a
 * floating clock window. Once SiteHelper loads, its onLoaded callback picks a site and calls
 * reload; each ready OnSyncEvent then reads that site's OffsetInfo, redraws the time and offset,
 * and starts the float window if a start was left pending. updateView reposts itself every TICK_MS
 * so the clock keeps ticking until the view is destroyed. dragState holds back sync redraws while
 * an item is dragged or its delete dialog is open.
 */
package com.ralbetra.floattime.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.fragment.listener.DelayedTask
import app.fragment.listener.FloatAnimatorListener
import app.fragment.listener.TimeClickListener
import app.ui.BaseDialogFragment
import app.util2.AppSettings
import app.util2.TimeFormatter
import com.ralbetra.floattime.FloatService
import com.ralbetra.floattime.HomeActivity
import com.ralbetra.floattime.R
import com.ralbetra.floattime.data.OffsetInfo
import com.ralbetra.floattime.data.OnSyncEvent
import com.ralbetra.floattime.utils.CommonUtil
import com.ralbetra.floattime.utils.FloatWindowManager
import com.ralbetra.floattime.utils.SiteHelper
import com.ralbetra.floattime.utils.createTask
import com.ralbetra.floattime.utils.list.ListTouchHelper
import fragments.BaseFragment
import kotlinx.android.synthetic.main.fragment_time.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import settings.SiteAdapter
import ui.direction.DirectionInfo

class TimeFragment : BaseFragment() {

    /**
     * Holds an ItemTouchHelper action state, or SWIPE_STATE while the delete dialog is shown.
     * onSyncEvent skips redrawing in either case.
     */
    private var dragState = DEFAULT_DRAG_STATE

    /**
     * Mirrors the ready flag of the latest OnSyncEvent.
     */
    @JvmField
    var ready = false
    @JvmField
    val siteHelper = SiteHelper.instance
    private lateinit var offsetInfo: OffsetInfo
    private lateinit var adapter: SiteAdapter
    /**
     * Set when the fragment resumes with a shortcutData argument. The next ready sync clears it
     * and starts the float window.
     */
    private var shortcutPending = false
    /**
     * When true, the next ready sync clears it and starts the float window.
     */
    @JvmField
    var floatPending = false
    /**
     * Removed in onDestroyView so the tick loop does not outlive the view.
     */
    private val updateTask = createTask { updateView() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_time
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset so the base class loads again when the view is recreated; unregistering balances
        // register in initData, and the time stops redrawing with its view gone.
        viewCreated = false
        lazyLoaded = false
        EventBus.getDefault().unregister(this)
        CommonUtil.removeCallbacks(updateTask)
    }

    override fun onResume() {
        super.onResume()
        // The -1 default covers both missing arguments and a missing key. Clearing the arguments
        // makes the shortcut request count only once across later resumes.
        val shortcutData = arguments?.getInt("shortcutData", -1) ?: -1
        if (shortcutData != -1) {
            arguments?.clear()
            shortcutPending = true
            siteHelper.reload()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun initData() {
        EventBus.getDefault().register(this)

        // A negative stored platform is clamped to 0, so -1 selects the first site. With platforms
        // disabled, the first site is always selected.
        siteHelper.onLoaded = { success ->
            if (AppSettings.isPlatformEnabled()) {
                val lastPlatform = AppSettings.getLastPlatform()
                val position = if (lastPlatform < 0) 0 else lastPlatform
                adapter.selectedPosition = position
                siteHelper.selectedIndex = position
            } else {
                adapter.selectedPosition = 0
                siteHelper.selectedIndex = 0
            }
            tv_name.text = "加载中"

            initShortcutInfo()
            siteHelper.reload()
        }
        // onLoaded is assigned before init so the callback is in place when loading finishes.
        siteHelper.init(baseActivity)
    }

    override fun initListeners() {
        iv_float.setOnClickListener(TimeClickListener(this, 0))
        iv_refresh.setOnClickListener {
            siteHelper.reload()
        }
        // setLastPlatform must run before createShortcutInfo, because that method reads the
        // position back through getLastPlatform.
        adapter.onItemClick = { position, siteInfo ->
            offsetInfo = siteHelper.getOffsetInfo(position)
            siteHelper.selectedIndex = position
            AppSettings.setLastPlatform(position)
            createShortcutInfo()
            siteHelper.reload()
        }
    }

    override fun initView() {
        rv_time.layoutManager = GridLayoutManager(activity, 2)
        adapter = SiteAdapter(baseActivity, siteHelper)
        rv_time.adapter = adapter

        // 创建 ItemTouchHelper
        val touchCallback = ListTouchHelper().apply {
            // Items can be dragged in any direction but swiped only horizontally.
            dragFlags = DirectionInfo.ALL.flags
            swipeFlags = DirectionInfo.HORIZONTAL.flags // 支持左右滑动
            onItemMoved = adapter::onItemMoved
            onSwiped = this@TimeFragment::onSwiped
            onSelectedChanged = this@TimeFragment::onSelectedChanged
        }
        // 绑定 ItemTouchHelper
        val itemTouchHelper = ItemTouchHelper(touchCallback)
        itemTouchHelper.attachToRecyclerView(rv_time)

        // 创建动画集
        val animatorSet = AnimatorSet()

        // 水平方向动画
        val scaleXAnimator = ObjectAnimator.ofFloat(iv_float, "scaleX", 5f, 1f).apply {
            duration = 400 // 动画持续时间
        }

        // 垂直方向动画
        val scaleYAnimator = ObjectAnimator.ofFloat(iv_float, "scaleY", 5f, 1f).apply {
            duration = 400 // 动画持续时间
        }

        // 将水平和垂直动画添加到动画集中，同时执行
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator)
        animatorSet.addListener(FloatAnimatorListener(this@TimeFragment))
        animatorSet.start()

        // Spins the refresh icon three full turns over 2 seconds.
        startRotation(iv_refresh)
    }

    private fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: ListTouchHelper.Direction) {
        // Captured now because the dialog callbacks run later, after the touch has ended.
        val position = viewHolder.adapterPosition
        // Tells onDismissCallback whether confirm, close or cancel has already removed or restored
        // the swiped row.
        var isResponseNotify = false
        val dg = BaseDialogFragment("是否删除？", "取消", "确认")
        // On confirm, removal is announced before removeAt, and DelayedTask runs 600 ms later.
        dg.clickCallback = {
            isResponseNotify = true
            it.dismiss()
            adapter.notifyItemRemoved(position)
            adapter.removeAt(position)
            rv_time.postDelayed(DelayedTask(this@TimeFragment), 600)
        }
        dg.closeCallback = {
            isResponseNotify = true
            dg.dismiss()
            adapter.notifyItemChanged(position)
        }

        dg.onCancelCallback = {
            isResponseNotify = true
            adapter.notifyItemChanged(position)
        }
        dg.onDismissCallback = {
            dragState = DEFAULT_DRAG_STATE
            if (!isResponseNotify) {
                // 如果某种原因导致点暴力弹窗消失，则重置状态
                adapter.notifyItemChanged(position)
            }
        }
        dg.show()
        // Set after show, so sync updates stay paused while the dialog is open; onDismissCallback
        // resets the state.
        dragState = SWIPE_STATE
    }

    private fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // dragState follows ItemTouchHelper, for example ACTION_STATE_DRAG while an item is held
        // and IDLE once it is released.
        dragState = actionState
    }

    fun updateView() {
        tv_name.text = offsetInfo.name
        tv_time.text = TimeFormatter.formatTime(offsetInfo)
        // Removing before posting keeps at most one tick queued, even when both a sync and the
        // tick itself call this.
        CommonUtil.removeCallbacks(updateTask)
        CommonUtil.postDelayed(TimeFormatter.TICK_MS, updateTask)
    }

    // 定义动画
    fun startRotation(view: View) {
        val animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f, 720f, 1080f)
        animator.duration = 2000 // 动画时长
        animator.start()
    }

    private fun initShortcutInfo() {
        // Dynamic shortcuts need API 25. setDynamicShortcuts replaces every dynamic shortcut with
        // this single one, id "shortcut", whose intent carries the last platform as actionId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val shortcutList = mutableListOf<ShortcutInfo>()
            //添加动态快捷方式
            val lastPlatform = AppSettings.getLastPlatform()
            val siteInfo = SiteHelper.instance.getSiteInfo(lastPlatform)
            val intent = Intent(baseActivity, HomeActivity::class.java).apply {
                putExtra("actionId", lastPlatform)
                action = Intent.ACTION_VIEW
            }
            // 站点名为空时显示“系统”
            val shortcut = ShortcutInfo.Builder(baseActivity, "shortcut")
                .setShortLabel(if (siteInfo.name.isNotBlank()) siteInfo.name else "系统")
                .setLongLabel(if (siteInfo.name.isNotBlank()) siteInfo.name else "系统")
                .setIcon(Icon.createWithResource(baseActivity, R.drawable.ic_app_shortcut4))
                .setIntent(intent).build()
            shortcutList.add(shortcut)
            baseActivity.getSystemService(ShortcutManager::class.java).setDynamicShortcuts(shortcutList)
        }
    }

    private fun createShortcutInfo() {
        // updateShortcuts only changes an existing shortcut with the same id "shortcut". It is
        // skipped when the site name is blank, so the previous label stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val shortcutList = mutableListOf<ShortcutInfo>()
            //更新快捷方式
            val lastPlatform = AppSettings.getLastPlatform()
            val siteInfo = SiteHelper.instance.getSiteInfo(lastPlatform)
            if (siteInfo.name.isNotBlank()) {
                val intent = Intent(baseActivity, HomeActivity::class.java).apply {
                    putExtra("actionId", lastPlatform)
                    action = Intent.ACTION_VIEW
                }
                val shortcut = ShortcutInfo.Builder(baseActivity, "shortcut")
                    .setShortLabel(siteInfo.name)  //设置第二行的字
                    .setLongLabel(siteInfo.name)  //设置第二行的字
                    .setIcon(Icon.createWithResource(baseActivity, R.drawable.ic_app_shortcut))     //设置桌面快捷方式的图标
                    .setIntent(intent).build()
                shortcutList.add(shortcut)
                baseActivity.getSystemService(ShortcutManager::class.java).updateShortcuts(shortcutList)
            }
        }
    }

    fun startFloatWindow() {
        // Does nothing when checkPermission returns false.
        if (FloatWindowManager.instance.checkPermission(baseActivity)) {
            val intent = Intent(baseActivity, FloatService::class.java)
            // From API 26 the service is started as a foreground service, which Android requires
            // to call startForeground shortly after starting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                baseActivity.startForegroundService(intent)
            } else {
                baseActivity.startService(intent)
            }
            // Sends the task to the back and finishes the activity, so only the floating window
            // stays visible.
            activity?.moveTaskToBack(true)
            activity?.finish()
        }
    }

    /**
     * Delivered on the main thread, so views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(event: OnSyncEvent) {
        ready = event.ready
        if (!ready) return
        // A drag or an open delete dialog suppresses this redraw, and any pending window start
        // waits for a later event.
        when (dragState) {
            SWIPE_STATE,
            ItemTouchHelper.ACTION_STATE_DRAG -> {
                return
            }
        }
        // With platforms enabled, the stored platform is clamped to at least 0 and also selected
        // in the adapter. Otherwise the helper's current selectedIndex is used.
        val lastPlatform = AppSettings.run {
            if (isPlatformEnabled()) {
                getLastPlatform().let { if (it < 0) 0 else it }.apply {
                    adapter.selectedPosition = this
                }
            } else {
                siteHelper.selectedIndex
            }
        }
        offsetInfo = siteHelper.getOffsetInfo(lastPlatform)
        // Long.MAX_VALUE marks a failed sync; an offset of 35 shows as the delay prefix followed
        // by "35ms".
        val offsetText =
            if (offsetInfo.offset == Long.MAX_VALUE) "同步失败" else "延迟" + offsetInfo.offset + "ms"
        // Assigns the text only when it changed, avoiding a needless relayout on every sync.
        if (tv_offset.text != offsetText) tv_offset.text = offsetText
        updateView()
        // Each flag is cleared before startFloatWindow, so a later sync cannot start the window
        // again.
        if (shortcutPending) {
            shortcutPending = false
            startFloatWindow()
        }
        if (floatPending) {
            floatPending = false
            startFloatWindow()
        }
    }
    companion object {

        /**
         * Equal to ACTION_STATE_SWIPE, so onSelectedChanged also sets this value during a swipe
         * gesture.
         */
        const val SWIPE_STATE = ItemTouchHelper.ACTION_STATE_SWIPE
        const val DEFAULT_DRAG_STATE = ItemTouchHelper.ACTION_STATE_IDLE

    }
}
