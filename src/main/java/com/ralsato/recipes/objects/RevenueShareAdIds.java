/*
 * Wraps one ad id read from the AdmobId key of a JSON object. A missing or null key yields an
 * empty string, while the no-argument constructor leaves the id null.
 */
package com.ralsato.recipes.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RevenueShareAdIds {
	private String admobId;

	public RevenueShareAdIds() {
	}

	public RevenueShareAdIds(JSONObject jsonObject) throws JSONException {
		admobId = jsonObject.isNull("AdmobId") ? "" : jsonObject
				.getString("AdmobId");
	}

	public void setAdmobId(String admobId) {
		this.admobId = admobId;
	}

	public String getAdmobId() {
		return admobId;
	}
}
