/*
 * Shows a user's recent community activity in a list and reacts to taps on its rows. onCreateView
 * reads the user id and name from the arguments and wires the row click handler. When the device
 * is online it starts RecipesActivitiesListTask with the list, a progress dialog and a loading
 * footer, and it starts an AdsManager unless ApplicationContext reports a purchase. A tapped row
 * can open a recipe, start an answer to a cooking question, or show a cooking tip dialog with like
 * and share actions. onDestroy releases the ads manager if one was created.
 */
package com.ralsato.recipes;

import ads.AdsManager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsato.recipes.classes.BaseFragment;
import com.ralsato.recipes.classes.RecentActivity;
import com.ralsato.recipes.objects.CookingTip;
import com.ralsato.recipes.tasks.AnswerCookingQuestionTask;
import com.ralsato.recipes.tasks.LikeCookingTipTask;
import com.ralsato.recipes.tasks.RecipesActivitiesListTask;
import com.ralsato.recipes.utils.CustomDialog;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.StringUtils;

public class RecentActivityActivity extends BaseFragment {
	ProgressDialog progressDialog;
	/**
	 * Read from the "UserId" argument; it stays 0 when the fragment was built without arguments,
	 * and that 0 is what the list task receives.
	 */
	int userId;
	String userName;
	/**
	 * Created only when online and not purchased, so it stays null otherwise, which is why
	 * onDestroy checks for null.
	 */
	private AdsManager adsManager;
	ListView listView;

	public RecentActivityActivity() {
	}

	/**
	 * The user id and name are kept in the arguments, so a re-created fragment reads them back.
	 */
	public RecentActivityActivity(int identifier, String userName) {
		Bundle arg = new Bundle();
		arg.putInt("UserId", identifier);
		arg.putString("UserName", userName);
		setArguments(arg);
	}

	/**
	 * Opens recipe details for the id kept as the clicked view's tag; the tag must be set, since
	 * toString is called on it directly.
	 */
	public void recipeNameHandler(final View v) {
		Intent intent = new Intent(getActivity(), RecipeDetailsActivity.class);
		intent.putExtra("UniqueId", v.getTag().toString());
		startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.recentactivity, null);
		// The no-argument constructor sets no arguments, so getArguments can return null and the
		// fields then keep their defaults.
		Bundle bundle = getArguments();
		if (bundle != null) {
			userId = bundle.getInt("UserId");
			userName = bundle.getString("UserName");
		}
		final Resources res = getResources();
		listView = (ListView) v.findViewById(R.id.regList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				// The three checks below are independent, so a row holding a recipe, an unanswered
				// question and a tip would trigger all three actions in turn.
				RecentActivity item = (RecentActivity) listView
						.getItemAtPosition(position);
				if (item != null) {
					if (item.getRecipe() != null) {
						Intent intent = new Intent(getActivity(),
								RecipeDetailsActivity.class);
						intent.putExtra("UniqueId", item.getRecipe()
								.getUniqueId());
						/* Don't animate */
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
					}
					// An answer entry with no answerer name is treated as an open question. A
					// positive ApplicationContext.userId() counts as signed in and gets the answer
					// dialog; anyone else is sent to sign-up with "Community" as the redirect
					// target.
					if (item.getCookingAnswer() != null
							&& !StringUtils.IsNotNullOrBlank(item
									.getCookingAnswer().getAnsweredByUserName())) {
						if (ApplicationContext.userId() > 0) {
							showAnswerDialog(item.getCookingAnswer()
									.getQuestionId());
						} else {
							Intent intent = new Intent(getActivity(),
									SignupActivity.class);
							intent.putExtra("RedirectTo", "Community");
							/* Don't animate */
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent);
						}
					}
					if (item.getTip() != null) {
						final CookingTip tip = item.getTip();
						CustomDialog.Builder builder = new CustomDialog.Builder(
								getActivity());
						// Html.fromHtml(...).toString() strips the tip's HTML markup so the dialog
						// shows plain text.
						builder.setTitle(res
								.getString(R.string.cooking_tip_title))
								.setMessage(
										Html.fromHtml(tip.getDescription())
												.toString())
								.setPositiveButton(res.getString(R.string.like),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												new LikeCookingTipTask(
														getActivity(), tip
																.getTipId())
														.execute(new Float[1]);
												dialog.cancel();
											}
										})
								.setNegativeButton(
										res.getString(R.string.share),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												Intent intent = new Intent(
														Intent.ACTION_SEND);
												intent.setType("text/html");
												// The share text fills the cooking_tip_share_text
												// format with the tip description, the market URL
												// and the app name in that order, and the result is
												// parsed as HTML.
												intent.putExtra(
														Intent.EXTRA_TEXT,
														Html.fromHtml(String.format(
																res.getString(R.string.cooking_tip_share_text),
																tip.getDescription(),
																getResources()
																		.getString(
																				R.string.market_url),
																getResources()
																		.getString(
																				R.string.app_name))));
												intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
												startActivity(Intent
														.createChooser(
																intent,
																res.getString(R.string.cooking_tip_share)));
											}
										});
						CustomDialog alert = builder.create();
						alert.show();

					}
				}

			}
		});
		// When offline only a toast is shown; no task runs, so the list gets neither data nor a
		// footer.
		if (DeviceUtils.isOnline(getActivity())) {
			progressDialog = ProgressDialog.show(getActivity(), "",
					res.getString(R.string.community_loading_activities), true);
			LayoutInflater footerInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footerView = footerInflater.inflate(R.layout.loadingmorefooter,
					null, false);
			// The footer is added before the task starts so the list shows the loading row while
			// data is fetched; the task is given the footer view as well.
			listView.addFooterView(footerView);
			new RecipesActivitiesListTask(getActivity(), progressDialog,
					listView, userId, footerView).execute();

			if (!ApplicationContext.purchased()) {
				Integer[] p = null;
				adsManager = new AdsManager(getActivity(), null,
						v.findViewById(R.id.adsContainer));
				adsManager.execute(p);
			}
		} else {
			Toast.makeText(getActivity().getApplicationContext(),
					getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}
		return v;
	}

	@Override
	public void onDestroy() {
		if (!ApplicationContext.purchased() && adsManager != null)
			adsManager.cleanup();

		super.onDestroy();
	}

	/**
	 * Builds and shows a dialog for answering the question with the given id. The dialog is shown
	 * before its button is wired, which works because dialogView is already inflated. The answer
	 * goes through AnswerCookingQuestionTask.Create, whose boolean result decides whether the
	 * success toast appears.
	 */
	private void showAnswerDialog(final int questionId) {
		final Dialog answerDialog = new Dialog(getActivity());
		final Resources res = getResources();

		answerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		answerDialog.setTitle(res.getString(R.string.community_add_your_answer));

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.answerdialog, null);
		answerDialog.setContentView(dialogView);
		answerDialog.show();

		Button commentButton = (Button) dialogView
				.findViewById(R.id.answer_button);
		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				EditText answer_text = (EditText) dialogView
						.findViewById(R.id.answer_text);

				answer_text.getText();
				// Blank input leaves the dialog open. Non-blank input dismisses it whether or not
				// posting succeeded, with the toast shown only on success.
				if (StringUtils.IsNotNullOrBlank(answer_text.getText()
						.toString())) {
					AnswerCookingQuestionTask answerCookingQuestionTask = new AnswerCookingQuestionTask(
							getActivity());
					boolean isSuccess = answerCookingQuestionTask.Create(
							questionId, answer_text.getText().toString());
					if (isSuccess) {
						Toast.makeText(
								getActivity().getBaseContext(),
								res.getString(R.string.community_answer_posted),
								Toast.LENGTH_LONG).show();
					}
					answerDialog.dismiss();
				}
			}
		});
	}
}
