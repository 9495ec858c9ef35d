/*
 * A base fragment that gives subclasses a Retrofit Request service and a context they can use
 * before attachment. getContext returns the activity recorded in onAttach and falls back to the
 * application object until then.
 */
package cn.rentero.quan.view;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.rentero.quan.AppApplication;
import cn.rentero.quan.retrofit.ConverterFactory;
import cn.rentero.quan.retrofit.Request;
import cn.rentero.quan.util.ApiUtils;

import retrofit2.Retrofit;

public class BaseFragment extends Fragment {
	private Activity activity;

	@Override
	public Context getContext() {
		// Before onAttach this returns the application instance. After detach it keeps returning
		// the last activity, because nothing clears the field.
		return activity == null ? AppApplication.getInstance() : activity;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		this.activity = getActivity();
	}

	/**
	 * Built per fragment instance at construction, with the project's ConverterFactory parsing
	 * responses. Subclasses make their API calls through request.
	 */
	Retrofit retrofit = new Retrofit.Builder()
			.baseUrl(ApiUtils.serverUrl("https://api.example/quan/"))
			.addConverterFactory(ConverterFactory.create())
			.build();
	protected Request request = retrofit.create(Request.class);
}
