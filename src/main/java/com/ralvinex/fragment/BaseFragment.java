package com.ralvinex.fragment;

import android.support.v4.app.Fragment;

import com.draritia.event.Event;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;

/**
 * Base of the user centre pages. Each page passes itself as the callback of the requests it
 * sends, so every reply comes back to it through onSuccess.
 */
public abstract class BaseFragment extends Fragment implements ResultCallback<NetResponse> {

	@Override
	public abstract void onSuccess(NetWorkAction action, NetResponse response);

	/**
	 * Pages that take events override this; by default an event is ignored.
	 */
	public void onEvent(Event event) {
	}
}
