/*
 * A question with its answer and author names, optionally tied to a recipe by unique id and name,
 * and stamped with a creation date. All of it is parsed from one JSON object, and the setters
 * allow later edits.
 */
package com.ralsato.recipes.objects;

import com.ralsato.recipes.utils.Extensions;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CookingAnswer {
	private int questionId;
	private String question;
	private String answer;
	private String answeredByUserName;
	private Date created;
	private String userName;
	
	/**
	 * Every text key is optional and becomes "" when null or missing, and QuestionId falls back to
	 * 0. Created has no such check, so a missing key throws JSONException, and a string
	 * ConvertJSONStringToDate cannot read surfaces as ParseException.
	 */
	public CookingAnswer(JSONObject object) throws JSONException, ParseException {
		
		this.questionId = object.isNull("QuestionId") ? 0 : object.getInt("QuestionId");
		this.question = object.isNull("Question") ? "" : object.getString("Question");
		this.answer = object.isNull("Answer") ? "" : object.getString("Answer");
		this.answeredByUserName = object.isNull("AnsweredByUserName") ? "" : object.getString("AnsweredByUserName");
		// These setters only assign, so calling them here has the same effect as assigning the
		// fields directly.
		this.setRelatedRecipeUniqueId(object.isNull("RelatedRecipeUniqueId") ? "" : object.getString("RelatedRecipeUniqueId"));
		this.setRelatedToRecipeName(object.isNull("RelatedToRecipeName") ? "" : object.getString("RelatedToRecipeName"));
		this.setUserName(object.isNull("UserName") ? "" : object.getString("UserName"));
		
		// Parsed last, so a failure here discards the already-read fields along with the whole
		// object.
		this.created = Extensions.ConvertJSONStringToDate(object.getString("Created"));
	}
	
	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}
	public int getQuestionId() {
		return questionId;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public String getQuestion() {
		return question;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnsweredByUserName(String answeredByUserName) {
		this.answeredByUserName = answeredByUserName;
	}
	public String getAnsweredByUserName() {
		return answeredByUserName;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public Date getCreated() {
		return created;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setRelatedToRecipeName(String relatedToRecipeName) {
		this.relatedToRecipeName = relatedToRecipeName;
	}

	public String getRelatedToRecipeName() {
		return relatedToRecipeName;
	}

	private String relatedToRecipeName;

	public void setRelatedRecipeUniqueId(String relatedRecipeUniqueId) {
		this.relatedRecipeUniqueId = relatedRecipeUniqueId;
	}

	public String getRelatedRecipeUniqueId() {
		return relatedRecipeUniqueId;
	}

	private String relatedRecipeUniqueId;
	
}
