// Stand-in for the SwipeMenuListView library (not served here): a ListView whose rows carry a menu
// hidden to their right; a left swipe on a row shows it, a right swipe or a tap elsewhere hides it.
package com.liubo.customeswipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    /** Adapter position of the row whose menu is shown, or -1. */
    private int openPosition = -1;
    private int swipeThreshold;
    private float downX;
    private float downY;
    private MenuRow touchRow;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        swipeThreshold = (int) (20 * getResources().getDisplayMetrics().density);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            touchRow = rowAt(ev.getX(), ev.getY());
            boolean onOpenMenu = touchRow != null && touchRow.position == openPosition
                    && touchRow.isInMenu(ev.getX());
            if (openPosition >= 0 && !onOpenMenu) {
                closeMenu();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!swiping && isSwipe(ev)) {
                startSwipe(ev);
            }
            if (swiping) {
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!swiping && isSwipe(ev)) {
                startSwipe(ev);
            }
            if (swiping) {
                swiping = false;
                if (ev.getX() - downX < 0) {
                    openMenu(touchRow);
                } else if (touchRow.position == openPosition) {
                    closeMenu();
                }
                touchRow = null;
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                touchRow = null;
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return touchRow != null && Math.abs(dx) > swipeThreshold && Math.abs(dx) > Math.abs(dy);
    }

    /** The list stops tracking the gesture (no scroll, no row click) once it is a swipe. */
    private void startSwipe(MotionEvent ev) {
        swiping = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private MenuRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private MenuRow openRow() {
        if (openPosition < 0) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow && ((MenuRow) child).position == openPosition) {
                return (MenuRow) child;
            }
        }
        return null;
    }

    /**
     * The menu shows and hides at once through its visibility, and the row's content narrows to
     * make room for it; the library instead slides the row sideways with a scroller animation.
     */
    private void openMenu(MenuRow row) {
        if (row.menu == null || row.menu.getMenuItems().isEmpty()) {
            return;
        }
        closeMenu();
        row.menuLayout.setVisibility(View.VISIBLE);
        openPosition = row.position;
    }

    private void closeMenu() {
        MenuRow row = openRow();
        if (row != null) {
            row.menuLayout.setVisibility(View.GONE);
        }
        openPosition = -1;
    }

    private void onMenuItemClick(MenuRow row, int index) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            closeMenu();
        }
    }

    /** A row: the wrapped adapter's view, then the menu buttons (hidden until swiped). */
    private class MenuRow extends LinearLayout {

        View content;
        final LinearLayout menuLayout;
        SwipeMenu menu;
        int position;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            menuLayout = new LinearLayout(context);
            menuLayout.setOrientation(HORIZONTAL);
            menuLayout.setVisibility(View.GONE);
            addView(menuLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            addView(view, 0, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        void buildMenu(SwipeMenu swipeMenu) {
            menu = swipeMenu;
            List<SwipeMenuItem> items = swipeMenu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                button.setBackground(item.getBackground());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(MenuRow.this, index);
                    }
                });
                int width = item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT;
                menuLayout.addView(button, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            }
        }

        boolean isInMenu(float x) {
            return menuLayout.getVisibility() == View.VISIBLE && x >= getLeft() + menuLayout.getLeft();
        }
    }

    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.setContent(adapter.getView(position, row.content, row));
            if (row.menu == null && menuCreator != null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                menuCreator.create(menu);
                row.buildMenu(menu);
            }
            row.position = position;
            row.menuLayout.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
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
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
