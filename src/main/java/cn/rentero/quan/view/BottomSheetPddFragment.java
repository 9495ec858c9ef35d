/*
 * A bottom sheet on the sheet_bottom_pdd layout for one goods item. The app row and the web row
 * each open the item's short link in OutActivity under the "url" extra and then close the sheet.
 * Cancel only closes it. A sheet created without goods dismisses itself in onCreate.
 */
package cn.rentero.quan.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.rentero.quan.R;
import cn.rentero.quan.dto.GoodsDTO;

import com.blankj.utilcode.util.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetPddFragment extends BottomSheetDialogFragment {

	private final Context context;
	private final GoodsDTO dto;

	/**
	 * The system re-creates a shown sheet through this, after a rotation or a restore; it has no
	 * goods, so it closes at once.
	 */
	public BottomSheetPddFragment() {
		this(null, null);
	}

	public BottomSheetPddFragment(Context context, GoodsDTO dto) {
		this.context = context;
		this.dto = dto;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the shared bottom-sheet style before the dialog is created.
		setStyle(STYLE_NORMAL, R.style.QuanBottomSheetDialog);
		if (dto == null) {
			dismiss();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sheet_bottom_pdd, container, false);

		TextView app = view.findViewById(R.id.app);
		AppUtils.getAppsInfo();
		// Starts the activity through the context given at construction rather than through the
		// fragment, so that context must still be live when the row is tapped.
		app.setOnClickListener(v -> {
			Intent intent = new Intent(context, OutActivity.class);
			intent.putExtra("url", dto.getShortLink());
			context.startActivity(intent);
			dismiss();
		});
		TextView web = view.findViewById(R.id.web);
		// Uses the same target and link as the app row.
		web.setOnClickListener(v -> {
			Intent intent = new Intent(context, OutActivity.class);
			intent.putExtra("url", dto.getShortLink());
			context.startActivity(intent);
			dismiss();
		});
		TextView cancel = view.findViewById(R.id.cancel);
		// Cancel only closes the sheet.
		cancel.setOnClickListener(v -> dismiss());

		return view;
	}
}
