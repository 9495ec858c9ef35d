/*
 * A RecyclerView adapter that turns each balance record into an item_balance row. It reads the
 * list it was given directly, so rows change when the owner mutates that list and calls notify.
 * Each bind sets the type, fee, time, order id and balance after, and colors the fee by its sign.
 */
package cn.rentero.quan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.rentero.quan.R;
import cn.rentero.quan.dto.BalanceDTO;

import java.util.List;

public class BalanceListAdapter extends RecyclerView.Adapter<BalanceListAdapter.BalanceViewHolder> {
	public final Context context;
	/**
	 * This is the caller's list, not a copy; BalanceActivity appends to it and clears it.
	 */
	public final List<BalanceDTO> items;

	/**
	 * Holds the six text views of one row, looked up once per inflated view, so binding needs no
	 * layout searches.
	 */
	public static class BalanceViewHolder extends RecyclerView.ViewHolder {
		public TextView typeView;
		public TextView feeView;
		public TextView timeView;
		public TextView orderLabelView;
		public TextView orderValueView;
		public TextView balanceAfterView;

		public BalanceViewHolder(View view) {
			super(view);

			typeView = view.findViewById(R.id.type);
			feeView = view.findViewById(R.id.fee);
			timeView = view.findViewById(R.id.time);
			orderLabelView = view.findViewById(R.id.order_text);
			orderValueView = view.findViewById(R.id.order_value);
			balanceAfterView = view.findViewById(R.id.after_balance_value);
		}
	}

	public BalanceListAdapter(List<BalanceDTO> items, Context context) {
		this.context = context;
		this.items = items;
	}

	@Override
	public void onBindViewHolder(@NonNull BalanceViewHolder holder, int position) {
		// Returns early if a bind comes while the list is empty; otherwise position must lie
		// within the list.
		if (items.size() < 1) return;
		BalanceDTO dto = items.get(position);

		holder.typeView.setText(dto.getType());
		holder.feeView.setText(dto.getFee());
		// The color comes from the fee's first character: "+12.00" gets primaryColor, "-3.50" gets
		// green4, and anything else, such as "0", gets black_262626. getFee() must not be null
		// here, since startsWith is called on it.
		if (dto.getFee().startsWith("+")) {
			holder.feeView.setTextColor(ContextCompat.getColor(context, R.color.primaryColor));
		} else if (dto.getFee().startsWith("-")) {
			holder.feeView.setTextColor(ContextCompat.getColor(context, R.color.green4));
		} else {
			holder.feeView.setTextColor(ContextCompat.getColor(context, R.color.black_262626));
		}
		holder.timeView.setText(dto.getCreatedDate());

		// A null or empty order id hides both the label and the value. The else branch makes them
		// visible again, which matters because holders are reused between rows.
		if (dto.getOrderId() == null || dto.getOrderId().length() == 0) {
			holder.orderLabelView.setVisibility(View.GONE);
			holder.orderValueView.setVisibility(View.GONE);
		} else {
			holder.orderLabelView.setVisibility(View.VISIBLE);
			holder.orderValueView.setVisibility(View.VISIBLE);
			holder.orderValueView.setText(dto.getOrderId());
		}

		holder.balanceAfterView.setText(dto.getBalanceAfter());
	}

	@NonNull
	@Override
	public BalanceListAdapter.BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_balance, parent, false);
		return new BalanceListAdapter.BalanceViewHolder(view);
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows.
		return items == null ? 0 : items.size();
	}
}
