/*
 * Lays views out as a table of weighted cells in row-major order, taking the next cell from a
 * counter of cells added so far. Each cell gets the shared height and spacing as margins.
 * Horizontal margins are removed on the first and last column so rows sit flush with the sides,
 * while vertical margins stay on every row. Height and spacing come from XML attributes, and the
 * setters affect only cells added later.
 */
package apk.lib.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;

import apk.lib.R;

/**
 * 可以将View按照表格形式嵌入到布局中
 *
 */
public class ViewTable extends GridLayout {

    private float height;
    private float hsp;
    private float vsp;

    /**
     * Number of cells added so far; divided and taken modulo by the column count to find the next
     * row and column.
     */
    private int index;

    public ViewTable(Context context) {
        this(context, null);
    }

    public ViewTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ViewTable, defStyle, 0);
        height = array.getDimension(R.styleable.ViewTable_vt_unified_height, 0);
        hsp = array.getDimension(R.styleable.ViewTable_vt_hsp, 1);
        vsp = array.getDimension(R.styleable.ViewTable_vt_vsp, 1);
        array.recycle();
        index = 0;
    }

    public void setHsp(int hsp) {
        this.hsp = hsp;
    }

    public void setVsp(int vsp) {
        this.vsp = vsp;
    }

    public void setUnifiedHeight(int height) {
        this.height = height;
    }

    /**
     * 按weight占比例空间添加一个单元格
     *
     * @param view
     * @param weight
     */
    public void addColumnView(View view, float weight) {

        int row = index / getColumnCount();
        int column = index % getColumnCount();

        // The same weight goes on both row and column spec, so spare space along each axis is
        // shared among cells in proportion to their weights.
        Spec rowSpec = GridLayout.spec(row, 1, weight);
        Spec columnSpec = GridLayout.spec(column, 1, weight);
        LayoutParams lp = new LayoutParams(rowSpec, columnSpec);
        // The params are attached before their fields are set; addView(view) uses this same
        // object, so the height and margins assigned below still take effect.
        view.setLayoutParams(lp);

        lp.height = (int) height;
        lp.leftMargin = (int) hsp;
        lp.rightMargin = (int) hsp;
        lp.topMargin = (int) vsp;
        lp.bottomMargin = (int) vsp;
        if (column == 0)
            lp.leftMargin = 0;
        if (column == getColumnCount() - 1)
            lp.rightMargin = 0;

        addView(view);
        index++;
    }
}
