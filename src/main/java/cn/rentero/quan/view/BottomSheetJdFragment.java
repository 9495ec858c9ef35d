/*
 * A bottom sheet on the sheet_bottom_jd layout for one goods item, with an app row, a web row and
 * a cancel row. The web row opens the item's buy link in OutActivity. The app row checks the
 * installed apps for the package com.jingdong.app.mall and shows a toast when it is missing. The
 * sheet is built with the caller's context and goods, and one created without goods dismisses
 * itself in onCreate.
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
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class BottomSheetJdFragment extends BottomSheetDialogFragment {

	private final Context context;
	private final GoodsDTO dto;

	/**
	 * The system re-creates a shown sheet through this, after a rotation or a restore; it has no
	 * goods, so it closes at once.
	 */
	public BottomSheetJdFragment() {
		this(null, null);
	}

	public BottomSheetJdFragment(Context context, GoodsDTO dto) {
		this.context = context;
		this.dto = dto;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate, before the dialog is built, so it applies to the sheet.
		setStyle(STYLE_NORMAL, R.style.QuanBottomSheetDialog);
		if (dto == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sheet_bottom_jd, container, false);

		// The installed-app list is read once, when the view is built, so a tap checks the apps
		// present at that moment.
		List<AppUtils.AppInfo> apps = AppUtils.getAppsInfo();
		TextView app = view.findViewById(R.id.app);
		app.setOnClickListener(v -> {
			// Shows the toast only when no entry's getPackageName() equals "com.jingdong.app.mall".
			if (!apps.stream().anyMatch(a -> a.getPackageName().equals("com.jingdong.app.mall"))) {
				ApiUtils.showToast("您没有安装京东App");
			}
		});

		TextView web = view.findViewById(R.id.web);
		web.setOnClickListener(v -> {
			// Sends the buy link to OutActivity under the "url" extra and then closes the sheet.
			Intent intent = new Intent(context, OutActivity.class);
			intent.putExtra("url", dto.getBuyLink());
			startActivity(intent);
			dismiss();
		});

		TextView cancel = view.findViewById(R.id.cancel);
		// Cancel only closes the sheet.
		cancel.setOnClickListener(v -> dismiss());

		return view;
	}
}
