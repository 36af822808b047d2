/*
 * A GridView that shows header and footer rows around the campaign items. It wraps the given
 * adapter in RowsAdapter, which lays out the cells in this order: header rows, then the items
 * padded out to a whole row, then footer rows. Each header and footer sits in a FrameLayout that
 * is measured at the grid's full inner width. Cell positions are counted in whole rows using the
 * columns field, which setNumColumns keeps up to date. The click wrapper converts a grid position
 * back to the inner adapter's index before calling the listener, using the same arithmetic as
 * RowsAdapter.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A campaign grid with a header above and a footer below the rows, scrolling with them. Each
 * header and footer fills a whole row: it takes the row's first cell at the grid's full width, and
 * the row's other cells stay empty. Item clicks report the adapter's own positions.
 */
public class CampaignGridView extends GridView {
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /**
     * The column count that every row calculation here depends on; it starts at 1 and changes only
     * through setNumColumns.
     */
    private int columns = 1;

    public CampaignGridView(Context context) {
        super(context);
    }

    public void addHeader(View view) {
        headers.add(fullWidth(view));
    }

    public void addFooter(View view) {
        footers.add(fullWidth(view));
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Kept at least 1 so that the divisions in RowsAdapter never divide by zero; a value of
        // AUTO_FIT (-1) or 0 counts here as one column, while the grid itself still receives the
        // raw value.
        columns = Math.max(1, numColumns);
        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The adapter must not be null, because RowsAdapter registers an observer on it right
        // away. Headers and footers are read live from their lists, but the grid only counts them
        // again after the inner adapter reports a change.
        super.setAdapter(new RowsAdapter(adapter));
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes away the header cells to get the inner index: with 2 headers and 3
                // columns, grid position 6 gives item 0. The id passed on is the wrapper's id,
                // which is the grid position.
                int item = position - headers.size() * columns;
                ListAdapter inner = ((RowsAdapter) getAdapter()).inner;
                // Clicks on header, footer and padding cells fall outside this range and are
                // dropped without calling the listener.
                if (item >= 0 && item < inner.getCount()) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    /**
     * Wraps a header or footer so that, although it sits in the row's first cell, it is measured
     * as wide as the whole grid.
     */
    private View fullWidth(View view) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = CampaignGridView.this.getMeasuredWidth() - CampaignGridView.this.getPaddingLeft() - CampaignGridView.this.getPaddingRight();
                // Before the grid has been measured, the width works out to 0 or less, so the
                // cell's own width spec is used until a later layout pass.
                super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthMeasureSpec, heightMeasureSpec);
            }
        };
        row.addView(view);
        return row;
    }

    /** Header rows, the items padded to a whole row, then footer rows. */
    private class RowsAdapter extends BaseAdapter {
        final ListAdapter inner;

        RowsAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Rounds the item count up to a whole number of rows: 7 items in 3 columns take 9 cells,
         * and 0 items take 0.
         */
        private int itemCells() {
            return (inner.getCount() + columns - 1) / columns * columns;
        }

        @Override
        public int getCount() {
            // Every header and footer takes a full row of cells: with 1 header, 1 footer, 3
            // columns and 7 items, this gives 6 + 9 = 15.
            return (headers.size() + footers.size()) * columns + itemCells();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 2;
        }

        /** Headers and footers, and the empty cells, are not recycled. */
        @Override
        public int getItemViewType(int position) {
            // Uses the same offset as the click wrapper, so only real items get the inner
            // adapter's view types.
            int item = position - headers.size() * columns;
            if (item >= 0 && item < inner.getCount()) {
                return inner.getItemViewType(item);
            }
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = position - headers.size() * columns;
            return item >= 0 && item < inner.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = headers.size() * columns;
            if (position < headerCells) {
                return cell(headers, position, parent);
            }
            int item = position - headerCells;
            if (item < inner.getCount()) {
                // A recycled view is passed on only for real items, because every other cell
                // reports IGNORE_ITEM_VIEW_TYPE and is never handed back for reuse.
                return inner.getView(item, convertView, parent);
            }
            if (item < itemCells()) {
                // Padding cells that fill out the last item row are new blank views.
                return new View(parent.getContext());
            }
            // Cells after the padded items are counted from the first footer cell.
            return cell(footers, item - itemCells(), parent);
        }

        /** The row's first cell holds the header or footer; its other cells are empty, as tall. */
        private View cell(List<View> rows, int cell, ViewGroup parent) {
            // With 3 columns, cells 0 to 2 belong to the first header and cells 3 to 5 to the
            // second; only a cell number divisible by the column count returns the header itself.
            View row = rows.get(cell / columns);
            if (cell % columns == 0) {
                return row;
            }
            View empty = new View(parent.getContext());
            // Uses the header's last measured height, which is 0 until the header has been
            // measured once.
            empty.setMinimumHeight(row.getMeasuredHeight());
            empty.setVisibility(INVISIBLE);
            return empty;
        }
    }
}
