/*
 * Holds a rectangular block of items as an outer list of columns, and each column is a list
 * running from top to bottom. Callers grow the block one whole row or column at a time on any
 * side. They can also drop the opposite edge in the same call, which slides a fixed-size window.
 * Corner getters and edge removals read or cut the ends of these lists. Every removal path reports
 * each dropped item to the optional listener before removing it.
 */
package com.evrovan.map.mobile.mapsdk.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 简单的二维链表，只在左、右、上、下添加和删除
 * 
 * @param <T>
 */
public class MapList<T> {

    /**
     * Called once for each item that clear or a removeX method drops. The discard flag of the addX
     * methods does not call it.
     */
    public interface MapListListener<T> {
        public void onItemRemoved(T item);
    }

    private MapListListener<T> listener;

    public MapListListener<T> getMapListListener() {
        return listener;
    }

    public void setMapListListener(MapListListener<T> listener) {
        this.listener = listener;
    }

    /**
     * 二维链表数据
     */
    private LinkedList<LinkedList<T>> grid;

    /**
     * Returns the live grid, so changes made through it skip the size checks and the listener.
     */
    public LinkedList<LinkedList<T>> getMapList() {
        return grid;
    }

    public MapList() {
        this.grid = new LinkedList<LinkedList<T>>();
    }

    /**
     * 添加看不见部上部
     * 
     * @param list
     *            插入的列表
     * @param discard
     *            是否删除尾部
     * @return 是否插入成功
     */
    public boolean addTop(List<T> list, boolean discard) {
        int col = getColumns();
        boolean result = false;

        // When the grid is empty, the list becomes the first row and discard is ignored.
        if (col == 0) {
            initRow(list);
            result = true;
        } else if (list.size() == col) {
            Iterator<T> iter = list.iterator();
            for (LinkedList<T> row : grid) {
                if (iter.hasNext()) {
                    row.addFirst(iter.next());
                    if (discard) {
                        // Dropping the bottom item keeps the row count the same. Columns [a,b] and
                        // [c,d] with addTop([x,y], true) become [x,a] and [y,c].
                        row.removeLast();
                    }
                }
            }
            result = true;
        }

        return result;
    }

    /**
     * 添加看不见部下部
     * 
     * @param list
     *            插入的列表
     * @param discard
     *            是否删除头部
     * @return 是否插入成功
     */
    public boolean addBottom(List<T> list, boolean discard) {
        int col = getColumns();
        boolean result = false;

        if (col == 0) {
            initRow(list);
            result = true;
        } else if (list.size() == col) {
            Iterator<T> iter = list.iterator();
            for (LinkedList<T> row : grid) {
                if (iter.hasNext()) {
                    row.addLast(iter.next());
                    if (discard) {
                        // The top item of each column is dropped, so the window slides down by one
                        // row.
                        row.removeFirst();
                    }
                }
            }
            result = true;
        }

        return result;
    }

    /**
     * 添加看不见部左部
     * 
     * @param list
     *            插入的列表
     * @param discard
     *            是否删除右部
     * @return 是否插入成功
     */
    public boolean addLeft(List<T> list, boolean discard) {
        int row = getRows();
        boolean result = false;
        // When the grid is empty, the list becomes the first column whatever its length.
        if (row == 0) {
            appendColumn(list);
            result = true;
        } else if (list.size() == row) {
            LinkedList<T> col = new LinkedList<T>();
            for (T item : list) {
                col.add(item);
            }
            grid.addFirst(col);
            if (discard) {
                // Removing the far column keeps the column count fixed as the window moves left.
                grid.removeLast();
            }
            result = true;
        }

        return result;
    }

    /**
     * 添加看不见部右部
     * 
     * @param list
     *            插入的列表
     * @param discard
     *            是否删除左部
     * @return 是否插入成功
     */
    public boolean addRight(List<T> list, boolean discard) {
        int row = getRows();
        boolean result = false;

        if (row == 0) {
            appendColumn(list);
            result = true;
        } else if (list.size() == row) {
            LinkedList<T> col = new LinkedList<T>();
            for (T item : list) {
                col.add(item);
            }
            grid.addLast(col);
            if (discard) {
                // The left column is removed, so the window slides right by one column.
                grid.removeFirst();
            }
            result = true;
        }

        return result;
    }

    /**
     * 添加列表
     * 
     * @param list
     *            列表数据
     */
    private void appendColumn(List<T> list) {
        LinkedList<T> col = new LinkedList<T>();
        for (T item : list) {
            col.addLast(item);
        }
        grid.addLast(col);
    }

    /**
     * 列数量
     * 
     * @return 列
     */
    public int getColumns() {
        return grid.size();
    }

    /**
     * 取得行数量
     * 
     * @return 行
     */
    public int getRows() {
        // The row count comes from the first column only. This relies on the addX methods keeping
        // every column the same length.
        return grid.size() > 0 ? grid.getFirst().size() : 0;
    }

    /**
     * 初始化第一行
     * 
     * @param list
     *            数据
     */
    private void initRow(List<T> list) {
        // Each item becomes a one-element column, which makes a single row.
        for (T item : list) {
            LinkedList<T> col = new LinkedList<T>();
            col.add(item);
            grid.add(col);
        }
    }

    /**
     * 清空所有数据
     */
    public void clear() {
        try {
            // Every item is reported before the whole grid is emptied.
            if (listener != null) {
                for (LinkedList<T> item : grid) {
                    for (T item2 : item) {
                        listener.onItemRemoved(item2);
                    }
                }
            }
        } catch (NoSuchElementException e) {

        }
        grid.clear();
    }

    public T getLeftTop() {
        T result = null;

        try {
            // On an empty grid getFirst throws and the catch returns null. An empty first column
            // also gives null.
            LinkedList<T> row = grid.getFirst();
            if (row != null) {
                result = row.getFirst();
            }
        } catch (NoSuchElementException e) {

        }

        return result;
    }

    public T getRightBottom() {
        T result = null;

        try {
            // Bottom-right is the last element of the last column.
            LinkedList<T> row = grid.getLast();
            if (row != null) {
                result = row.getLast();
            }
        } catch (NoSuchElementException e) {

        }

        return result;
    }

    public T getRightTop() {
        T result = null;

        try {
            // Top-right is the first element of the last column.
            LinkedList<T> row = grid.getLast();
            if (row != null) {
                result = row.getFirst();
            }
        } catch (NoSuchElementException e) {

        }

        return result;
    }

    public T getLeftBottom() {
        T result = null;

        try {
            // Bottom-left is the last element of the first column.
            LinkedList<T> row = grid.getFirst();
            if (row != null) {
                result = row.getLast();
            }
        } catch (NoSuchElementException e) {

        }

        return result;
    }

    /**
     * 删除左部
     */
    public void removeLeft() {
        try {
            if (listener != null) {
                // On an empty grid this throws before anything is removed, so the call does
                // nothing.
                LinkedList<T> row = grid.getFirst();

                for (T item : row) {
                    listener.onItemRemoved(item);
                }
            }
            grid.removeFirst();
        } catch (NoSuchElementException e) {

        }
    }

    /**
     * 删除右部
     */
    public void removeRight() {
        try {
            if (listener != null) {
                LinkedList<T> row = grid.getLast();

                for (T item : row) {
                    listener.onItemRemoved(item);
                }
            }
            grid.removeLast();
        } catch (NoSuchElementException e) {

        }
    }

    /**
     * 删除底部
     */
    public void removeBottom() {
        // Each column loses its last element. A column that is already empty throws inside its own
        // try and is skipped.
        for (LinkedList<T> row : grid) {
            try {
                if (listener != null) {
                    T item = row.getLast();
                    listener.onItemRemoved(item);
                }

                row.removeLast();
            } catch (NoSuchElementException e) {

            }
        }
    }

    /**
     * 删除顶部
     */
    public void removeTop() {
        for (LinkedList<T> row : grid) {
            try {
                if (listener != null) {
                    T item = row.getFirst();
                    listener.onItemRemoved(item);
                }
                // This runs after the listener sees the item, and it is skipped if getFirst threw
                // on an empty column.
                row.removeFirst();
            } catch (NoSuchElementException e) {

            }
        }
    }

    /**
     * 占有tile数量
     * 
     * @return 占有tile数量
     */
    public int size() {
        // The count is columns times the first column's length. For example, 3 columns of 4 items
        // gives 12.
        return getColumns() * getRows();
    }
}
