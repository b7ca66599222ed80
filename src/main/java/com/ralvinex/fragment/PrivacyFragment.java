/*
 * Shows a privacy consent dialog that cannot be cancelled. onCreate sets the style and dismisses
 * at once if consent is already stored in preferences. onCreateView sizes the window, fills the
 * text with a tappable span that opens the privacy page, and wires the two buttons. Agree stores
 * the consent and dismisses the dialog. Disagree finishes the host activity.
 */
package com.ralvinex.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

public class PrivacyFragment extends DialogFragment {
	TextView tvPrivacyContent;
	TextView tvPrivacyAgree;
	TextView tvPrivacyDisAgree;

	/**
	 * getDialog is null when the fragment is not shown as a dialog, so the sizing is skipped then.
	 * The window is set to 300 by 300 dp, centred, with a transparent background and no padding.
	 */
	private void initWindow() {
		if (getDialog() != null) {
			Window window = getDialog().getWindow();
			if (window != null) {
				View view = window.getDecorView();
				view.setPadding(0, 0, 0, 0);
				window.setBackgroundDrawableResource(android.R.color.transparent);
				WindowManager.LayoutParams params = window.getAttributes();
				params.gravity = Gravity.CENTER;
				params.width = dip2px(getActivity(), 300);
				params.height = dip2px(getActivity(), 300);
				window.setAttributes(params);
			}
		}
	}

	/**
	 * Adding 0.5 before truncation rounds to the nearest pixel: 300 dp at density 2.0 gives 600.5,
	 * which becomes 600. A null context gives 0.
	 */
	public int dip2px(Context context, float dpValue) {
		if (context != null) {
			float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		} else {
			return 0;
		}
	}

	public void initProtocolTv(Context context, TextView agreeProtocolTv) {
		String multiPrivacyTxt = "我们依据最新的法律要求制定了隐私协议。\n\n\t\t\t\t请您充分阅读并理解相关条款，包括但不限于：我们如何收集和使用您的个人信息；我们如何共享、转让、公开披露您的个人信息；我们如何保护和保存您的个人信息；您的权利等内容。\n\n\t\t\t\t您可以阅读隐私保护协议&儿童隐私保护协议了解详细信息。如您同意，请点击“同意”开始接受我们的服务。";
		SpannableString protocolSpanStr = new SpannableString(multiPrivacyTxt);
		// The span covers characters 118 to 133 of the text above, so any edit to the text must
		// move these fixed offsets with it.
		protocolSpanStr.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Stores the current privacy version before opening the privacy page.
				PreferenceUtils.setPrivateVersionVis(getActivity(), PreferenceUtils.getPrivateVersion(getActivity()));
				ProtocolActivity.launch(getActivity(), AccountManager.getInstance().getPrivacyUrl());
			}
			// Left empty so the link gets no underline or link colour, and the ForegroundColorSpan
			// colour shows instead.
			@Override
			public void updateDrawState(TextPaint ds) {

			}
		}, 118, 133, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		protocolSpanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF6D00")), 118, 133, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod is needed for the span to receive taps.
		agreeProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
		// A transparent highlight, so tapping the link draws no box.
		agreeProtocolTv.setHighlightColor(0);
		agreeProtocolTv.setText(protocolSpanStr);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, ResourceUtils.getIdentifier(getActivity(), "style", "CommonDialogTheme"));
		// With cancel off, back and outside taps do nothing, and only the two buttons close the
		// dialog.
		setCancelable(false);
		if(PreferenceUtils.isAgreePrivacy(getActivity())) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "fragment_privacy"), container, false);
		initWindow();
		tvPrivacyContent = (TextView) view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "tv_privacy_content"));
		tvPrivacyAgree = (TextView) view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "tv_privacy_agree"));
		tvPrivacyDisAgree = (TextView) view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "tv_privacy_cancel"));
		initProtocolTv(getActivity(), tvPrivacyContent);
		tvPrivacyAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consent is saved before dismiss, so the check in onCreate closes any later
				// instance at once.
				PreferenceUtils.setAgreePrivacy(getActivity(),true);
				dismiss();
			}
		});
		tvPrivacyDisAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing the activity leaves consent unset.
				getActivity().finish();
			}
		});
		return view;
	}
}
