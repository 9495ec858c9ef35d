/*
 * Adapts a list of strings to the rows of a drop-down list, inflating item_default_drop_down and
 * reusing the rows the list hands back. The owner calls setSelectedPosition after a choice, which
 * redraws the visible rows so that one row looks selected.
 */
package cn.rentero.quan.dropdownmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.rentero.quan.R;

import java.util.List;

/**
 * Rows of a drop-down list; the selected row is coloured and carries a check mark.
 */
public class DropDownListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> list;
    /**
     * Starts at 0, so the first row looks selected until setSelectedPosition is called; a position
     * outside the list marks no row.
     */
    private int selectedPosition = 0;

    public DropDownListAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Without this, the visible rows keep their old colours until they are scrolled away and
        // bound again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_default_drop_down, parent, false);
        }
        TextView text = convertView.findViewById(R.id.text);
        text.setText(list.get(position));
        // Both branches set the colour and the drawable, because a reused row may still carry the
        // check mark of the row it showed before.
        if (position == selectedPosition) {
            text.setTextColor(ContextCompat.getColor(context, R.color.drop_down_selected));
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.drop_down_checked, 0);
        } else {
            text.setTextColor(ContextCompat.getColor(context, R.color.drop_down_unselected));
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return convertView;
    }
}
