/*
 * A bottom sheet offering Taobao or Tmall for one goods item through the Alibaba trade SDK. Each
 * of those rows calls taobaoBuy with its client type, which opens the item's Android buy link via
 * AlibcTrade.openByUrl, and then dismisses the sheet. The SDK reports the outcome through a
 * callback. As with the other sheets, one created without goods closes itself in onCreate.
 */
package cn.rentero.quan.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.rentero.quan.R;
import cn.rentero.quan.dto.GoodsDTO;
import cn.rentero.quan.util.ApiUtils;

import com.alibaba.alibcprotocol.callback.AlibcTradeCallback;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.AlibcTaokeParams;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.baichuan.nb_trade.AlibcTrade;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

public class BottomSheetTbFragment extends BottomSheetDialogFragment {

	private final Context context;
	private final GoodsDTO dto;

	/**
	 * The system re-creates a shown sheet through this, after a rotation or a restore; it has no
	 * goods, so it closes at once.
	 */
	public BottomSheetTbFragment() {
		this(null, null);
	}

	public BottomSheetTbFragment(Context context, GoodsDTO dto) {
		this.context = context;
		this.dto = dto;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.QuanBottomSheetDialog);
		if (dto == null) {
			dismiss();
		}
	}


	private void taobaoBuy(String type) {
		AlibcShowParams showParams = new AlibcShowParams();
		showParams.setBackUrl("alisdk://");

		if ("taobao".equals(type)) {
			showParams.setClientType("taobao");
		} else if ("tmall".equals(type)) {
			showParams.setClientType("tmall");
		}

		// The taoke params are built from a fixed string, and trackParams is passed through as an
		// empty map.
		AlibcTaokeParams taokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID");
		//设置淘客参数

		HashMap<String, String> trackParams = new HashMap<>();
		//参数透传
		AlibcTrade.openByUrl(context, dto.getBuyLinkAndroid(), showParams, taokeParams, trackParams, new AlibcTradeCallback() {
			// A failure is printed and told to the user; the sheet stays dismissed either way.
			@Override
			public void onFailure(int code, String msg) {
				// The SDK's message goes to standard output, and the user sees "打开淘宝失败，请稍后重试"
				// (opening Taobao failed, try again later).
				System.out.println(msg);
				ApiUtils.showToast("打开淘宝失败，请稍后重试");
			}

			@Override
			public void onSuccess(int code, Object data) {
				// A successful open is only logged with its code.
				AlibcLogger.i("ContentValues", "open success: code = " + code);
			}
		});
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sheet_bottom_tb, container, false);

		TextView tb = view.findViewById(R.id.tb);
		tb.setOnClickListener(v -> {
			// dismiss() follows the open call, so the sheet closes right after the SDK is asked to
			// open the link, whatever the result.
			v.setClickable(false);
			taobaoBuy("taobao");
			dismiss();
			v.setClickable(true);
		});
		TextView tmall = view.findViewById(R.id.tmall);
		tmall.setOnClickListener(v -> {
			// Works the same as the Taobao row, but with client type "tmall".
			v.setClickable(false);
			taobaoBuy("tmall");
			dismiss();
			v.setClickable(true);
		});
		TextView cancel = view.findViewById(R.id.cancel);
		// Cancel only closes the sheet.
		cancel.setOnClickListener(v -> dismiss());

		return view;
	}
}
