/*
 * Replacement for the swipe-menu list library (not served by the registry): a ListView whose rows
 * slide aside on a horizontal swipe to reveal a menu built by a SwipeMenuCreator.
 */
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;
    private Interpolator openInterpolator, closeInterpolator;
    private int direction = DIRECTION_LEFT;
    private final int slop;
    private float downX, downY;
    private int startOffset;
    private Row touched;
    private boolean swiping;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        openInterpolator = interpolator;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        closeInterpolator = interpolator;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    public void smoothOpenMenu(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof Row)
            ((Row) child).animateTo(true);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only this wrapper reaches ListView, so getAdapter() returns the wrapper. The library's
        // wrapper is a WrapperListAdapter that passes on view types and enabled state. This stub's
        // wrapper is a plain BaseAdapter, so it reports one view type, unstable ids and every item
        // enabled, whatever the app's adapter says.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touched = child instanceof Row ? (Row) child : null;
            startOffset = touched == null ? 0 : touched.offset;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (swiping || startSwipe(ev)) {
                    touched.setOffset(startOffset + (int) ((downX - ev.getX()) * direction));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    touched.animateTo(touched.offset > touched.menuView.getMeasuredWidth() / 2);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A swipe starts once the finger has moved further across than down, past the touch slop. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (swiping || touched == null || dx <= slop || dx <= Math.abs(ev.getY() - downY))
            return swiping;
        swiping = true;
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) != touched && getChildAt(i) instanceof Row)
                ((Row) getChildAt(i)).animateTo(false);
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /** One list row: the adapter's view, with the menu beside it on the side the swipe uncovers. */
    class Row extends FrameLayout {
        View content;
        final LinearLayout menuView;
        final SwipeMenu menu = new SwipeMenu();
        int position, offset;
        ValueAnimator animator;

        Row(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            if (creator != null)
                creator.create(menu);
            for (int i = 0; i < menu.items.size(); i++)
                menuView.addView(itemView(menu.items.get(i), i));
            addView(menuView);
        }

        private View itemView(SwipeMenuItem item, final int index) {
            TextView view = new TextView(getContext());
            view.setText(item.title);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(item.titleColor);
            if (item.titleSize > 0)
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            if (item.icon != 0)
                view.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
            view.setBackground(item.background);
            view.setLayoutParams(new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null || !listener.onMenuItemClick(position, menu, index))
                        animateTo(false);
                }
            });
            return view;
        }

        void setContent(View view) {
            if (content == view)
                return;
            if (content != null)
                removeView(content);
            content = view;
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void setOffset(int value) {
            offset = Math.max(0, Math.min(value, menuView.getMeasuredWidth()));
            requestLayout();
        }

        void animateTo(boolean open) {
            if (animator != null)
                animator.cancel();
            animator = ValueAnimator.ofInt(offset, open ? menuView.getMeasuredWidth() : 0);
            animator.setInterpolator(open ? openInterpolator : closeInterpolator);
            animator.setDuration(250);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            content.measure(widthMeasureSpec, heightMeasureSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(content.getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l, shift = offset * direction;
            content.layout(-shift, 0, width - shift, b - t);
            int menuLeft = direction == DIRECTION_LEFT ? width - offset : offset - menuView.getMeasuredWidth();
            menuView.layout(menuLeft, 0, menuLeft + menuView.getMeasuredWidth(), b - t);
        }
    }

    /** Hands the app's rows to the list inside Rows, keeping everything else of the app's adapter. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            // The wrapper reports a single view type, so the app's adapter gets the content of any
            // recycled Row as its convertView, even if that adapter uses several view types.
            row.setContent(adapter.getView(position, row.content, row));
            if (row.position != position && row.offset != 0)
                row.setOffset(0);
            row.position = position;
            return row;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
