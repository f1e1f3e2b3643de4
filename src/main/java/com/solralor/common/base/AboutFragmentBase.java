package com.solralor.common.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralor.common.R;
import com.solralor.common.control.BuffaloView;
import com.solralor.common.dialog.LicensesDialog;
import com.solralor.common.helper.DateHelper;
import com.solralor.common.helper.IntentHelper;
import com.solralor.common.helper.ResourceHelper;
import com.solralor.common.helper.SpannableHelper;

import java.util.Date;

/**
 * Fragment that shows information about the application.
 *
 */
public abstract class AboutFragmentBase extends Fragment {

	/**
	 * Links user to application logo.
	 */
	private ImageView mAppLogo;

	/**
	 * Link to application name.
	 */
	private TextView mAppName;

	/**
	 * Link to application version.
	 */
	private TextView mAppVersion;

	/**
	 * Link to application copyright.
	 */
	private TextView mAppCopyright;

	/**
	 * Links user to feedback screen.
	 */
	private TextView mFeedbackLink;

	/**
	 * Opens open source licenses popup.
	 */
	private TextView mLicensesLink;

	/**
	 * Opens SolraLor page in the browser.
	 */
	private BuffaloView mSolraLorLogo;

	/**
	 * Builds the about screen from the layout and wires the links. The content comes from the
	 * abstract getters that subclasses supply.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		View view = inflater.inflate(R.layout.fragment_about, container, false);

		mAppLogo = (ImageView) view.findViewById(R.id.app_logo);
		mAppName = (TextView) view.findViewById(R.id.app_name);
		mFeedbackLink = (TextView) view.findViewById(R.id.feedback_link);
		mLicensesLink = (TextView) view.findViewById(R.id.licenses_link);
		mAppVersion = (TextView) view.findViewById(R.id.app_version);
		mAppCopyright = (TextView) view.findViewById(R.id.app_copyright);
		mSolraLorLogo = (BuffaloView) view.findViewById(R.id.solralor_logo);

		// set content
		mAppLogo.setImageResource(getAppLogoRes());
		mAppLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The app link takes a URL string from getAppUrl, while the logo link takes a
				// string resource id.
				IntentHelper.openUrl(getActivity(), getAppUrl(), R.string.browser_error_no_client_installed);
			}
		});
		mAppName.setText(getAppName());
		mSolraLorLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentHelper.openUrl(getActivity(), R.string.solralor_url, R.string.browser_error_no_client_installed);
			}
		});
		mAppVersion.setText(getAppVersion());
		// The year is taken from the current date each time the view is created. about_copyright
		// must hold one string placeholder for it.
		mAppCopyright.setText(String.format(ResourceHelper.getText(getActivity(), R.string.about_copyright), Integer.toString(DateHelper.getCurrentYear(new Date()))));
		// The label is converted to a spannable and then underlined so it looks like a link.
		mFeedbackLink.setText(SpannableHelper.getUnderlineSpannable(SpannableHelper.getSpannable(ResourceHelper.getText(getActivity(), R.string.send_feedback))));
		mFeedbackLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subject format needs one placeholder for the app name. The last argument is
				// the message shown when no email client is installed.
				IntentHelper.sendEmail(getActivity(), getString(R.string.email_support_address), String.format(getString(R.string.email_send_feedback_subject), getAppName()), null, getString(R.string.send_feedback), getString(R.string.email_error_no_client_installed));
			}
		});
		mLicensesLink.setText(SpannableHelper.getUnderlineSpannable(SpannableHelper.getSpannable(ResourceHelper.getText(getActivity(), R.string.open_source_licenses))));
		mLicensesLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Create the fragment and show it as a dialog.
				LicensesDialog newFragment = new LicensesDialog();
				// The "dialog" tag is the name the fragment manager uses to find this dialog
				// later.
				newFragment.show(getFragmentManager(), "dialog");
			}
		});

		return view;
	}

	/**
	 * Gets application logo resource id. Typically, {@code R.mipmap...} or {@code R.drawable...}
	 *
	 * @return Application logo resource id.
	 */
	protected abstract int getAppLogoRes();

	/**
	 * Gets application name.
	 *
	 * @return Application name.
	 */
	protected abstract String getAppName();

	/**
	 * Gets application version.
	 *
	 * @return Application version.
	 */
	protected abstract String getAppVersion();

	/**
	 * Gets application url.
	 *
	 * @return Application url.
	 */
	protected abstract String getAppUrl();
}
