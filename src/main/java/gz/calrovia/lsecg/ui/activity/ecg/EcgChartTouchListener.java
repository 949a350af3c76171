/*
 * Turns the MotionEvents passed to onTouch into scroll deltas for an ECGChartView2. gestureState
 * is 0 while idle and 1 while dragging. After the finger moves beyond touchSlop from the down
 * point, each move reports its offset from the previous point through chartView.scrollBy. On
 * ACTION_UP, a speed above TouchConfig's minimum fling velocity is stored and a frame is posted.
 * Each later stepFling call decays that velocity by the chart's friction coefficient and moves a
 * virtual point, which updateDrag turns into the same dragDx/dragDy deltas. Those deltas are sent
 * with isFling true until the speed dies out.
 */
package gz.calrovia.lsecg.ui.activity.ecg;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.calrovia.ble.tools.PLogUtil;

import gz.calrovia.lsecg.utils.ScreenUtils;

/**
 * ecg图表的滑动
 */

public class EcgChartTouchListener extends GestureDetector.SimpleOnGestureListener {
    public enum ChartGesture {
        /**
         * 未触摸
         */
        NONE,
        /**
         * 拖动
         */
        DRAG,
        /**
         * 加速滑
         */
        FLING,
    }
    /**
     * 加速滑时的速度
     */
    private PointF velocity = new PointF(0, 0);
    /**
     * 加速滑的当前位置
     */
    private PointF flingPoint = new PointF(0, 0);
    /**
     * 上次加速时的时间
     */
    private long lastFlingTime = 0;
    /**
     * 上次触摸的坐标
     */
    private PointF downPoint = new PointF(0, 0);
    /**
     * 用户是否在拖动
     */
    private int gestureState;
    /**
     * 当前的用户手势意向
     */
    private ChartGesture gesture;
    /**
     * 监听的图表
     */
    private ECGChartView2 chartView;
    /**
     * 触发拖动的阈值
     */
    private float touchSlop;
    /**
     * 在一次拖动过程中上次触摸点的x方向距离
     */
    private float dragDx;
    /**
     * 在一次拖动过程中上次触摸点的y方向距离
     */
    private float dragDy;

    /**
     * 用来计算速度
     */
    private VelocityTracker velocityTracker;

    protected GestureDetector detector;

    /**
     * touchSlop is 3 converted by ScreenUtils.toPixels. TouchConfig is initialised here, before
     * onTouch reads its fling velocity limits.
     */
    public EcgChartTouchListener(ECGChartView2 chartView) {
        this.chartView = chartView;
        touchSlop = ScreenUtils.toPixels(this.chartView.getContext(), 3);
        detector = new GestureDetector(chartView.getContext(), this);
        TouchConfig.init(chartView.getContext());
    }

    /**
     * The velocity tracker is obtained lazily and recycled after each UP or CANCEL, so each
     * gesture starts a fresh one. Every event ends in notifyChart, including DOWN, where the
     * zeroed deltas give scrollBy(0, 0, false). Returning true consumes the whole event stream.
     */
    public boolean onTouch(View v, MotionEvent event) {
        //把事件添加给速度测量器，既可获取到相应的速度
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // 触摸事件取消，则速度测量器直接回收
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch zeroes the stored velocity, so a running fling stops at the next
                // stepFling.
                resetVelocity();
                startDrag(event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                dragDx = 0;
                dragDy = 0;
                VelocityTracker velocityTracker = this.velocityTracker;
                final int id = event.getPointerId(0);
                // Velocity is measured in pixels per second (units of 1000 ms), capped at
                // TouchConfig's maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, TouchConfig.getMaxFlingVelocity());
                float yVelocity = velocityTracker.getYVelocity(id);
                float xVelocity = velocityTracker.getXVelocity(id);
                // A fling starts if either axis alone is fast enough.
                if ((Math.abs(xVelocity) > TouchConfig.getMinFlingVelocity() || Math.abs(yVelocity) > TouchConfig.getMinFlingVelocity())) {
                    resetVelocity();
                    lastFlingTime = AnimationUtils.currentAnimationTimeMillis();
                    //重置开始时的位置
                    flingPoint.x = event.getX();
                    flingPoint.y = event.getY();
                    this.velocity.x = xVelocity;
                    this.velocity.y = yVelocity;
                    chartView.postInvalidateOnAnimation();
                }
                // Back to idle, and the parent may intercept touches again.
                gestureState = 0;
                chartView.allowParentIntercept();
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (gestureState == 1) {
                    // Interception is blocked on every move while dragging, so the parent cannot
                    // take over a horizontal or vertical drag.
                    chartView.disallowParentIntercept();
                    updateDrag(event);
                } else if (gestureState == 0) {
                    // Measured as the straight-line distance from the down point. For example, a
                    // move of (2, 2) px gives 2.83, which stays under a 3 px slop.
                    float distance = distance(event.getX(), downPoint.x, event.getY(), downPoint.y);
                    //拖动
                    if (Math.abs(distance) > touchSlop) {
                        gesture = ChartGesture.DRAG;
                        gestureState = 1;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                gestureState=0;
                break;
            default:
                break;
        }
        notifyChart(false);
        return true;
    }

    private void notifyChart(boolean isFling) {
        PLogUtil.i("ecgchart==>x:" + dragDx + " ,dy:" + dragDy);
        chartView.scrollBy(dragDx, dragDy,isFling);
    }


    protected static float distance(float eventX, float startX, float eventY, float startY) {
        float dx = eventX - startX;
        float dy = eventY - startY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        PLogUtil.i("ecgchart==>distance:" + distance);
        return distance;
    }

    /**
     * 刚开始触摸
     */
    private void startDrag(MotionEvent event) {
        dragDx = 0;
        dragDy = 0;
        //保存坐标
        downPoint.x = event.getX();
        downPoint.y = event.getY();
    }

    /**
     * 触摸滑动上次的位置
     */
    private void updateDrag(MotionEvent event) {
        // The delta is taken from the previous point, which then moves to the current one, so
        // scrollBy always gets incremental movement: going from x = 100 to x = 112 gives dragDx
        // 12.
        dragDx = event.getX() - downPoint.x;
        dragDy = event.getY() - downPoint.y;
        downPoint.x = event.getX();
        downPoint.y = event.getY();
    }


    /**
     * 重置速度
     */
    public void resetVelocity() {
        velocity.x = 0;
        velocity.y = 0;
    }

    /**
     * 惯性滑动的一步
     */
    public void stepFling() {
        // Does nothing when there is no fling velocity, including after a fling has ended or a new
        // touch has come down.
        if (velocity.x == 0 && velocity.y == 0)
            return;
        final long currentTime = AnimationUtils.currentAnimationTimeMillis();
        // Decay is applied once per call, not per unit of time. With a coefficient of 0.9, 1000
        // px/s becomes 900 px/s after one step.
        velocity.x *= chartView.getDragDecelerationFrictionCoef();
        velocity.y *= chartView.getDragDecelerationFrictionCoef();

        // Seconds since the previous step. 900 px/s over 16 ms moves the virtual point 14.4 px.
        final float timeInterval = (float) (currentTime - lastFlingTime) / 1000.f;

        float distanceX = velocity.x * timeInterval;
        float distanceY = velocity.y * timeInterval;

        flingPoint.x += distanceX;
        flingPoint.y += distanceY;

        // A synthetic MOVE event lets the fling reuse updateDrag's delta logic; it is recycled
        // right after.
        MotionEvent event = MotionEvent.obtain(
                currentTime,
                currentTime,
                MotionEvent.ACTION_MOVE,
                flingPoint.x,
                flingPoint.y,
                0);
        updateDrag(event);

        event.recycle();
        lastFlingTime = currentTime;
        PLogUtil.i("ecgchart==>加速x:" + flingPoint.x + ",加速y:" + flingPoint.y);
        // Once both speeds drop below 0.01 px/s, a last non-fling scroll is sent and the velocity
        // is zeroed, which ends the fling.
        if (Math.abs(velocity.x) < 0.01
                && Math.abs(velocity.y) < 0.01) {
            notifyChart(false);
            resetVelocity();
        } else {
            notifyChart(true);
        }
    }
}
