package com.ralsato.recipes.objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question about a recipe with its answer and the name of the user who asked it.
 */
public class SimpleCookingAnswer {
	private String question;
	private String answer;
	private String userName;

	/**
	 * Every key is optional: a missing or null value becomes "".
	 */
	public SimpleCookingAnswer(JSONObject object) throws JSONException {
		
		// isNull covers an absent key and an explicit JSON null alike, so the getters never return
		// null.
		this.question = object.isNull("Question") ? "" : object.getString("Question");
		this.answer = object.isNull("Answer") ? "" : object.getString("Answer");
		this.userName = object.isNull("UserName") ? "" : object.getString("UserName");
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public String getUserName() {
		return userName;
	}
}
