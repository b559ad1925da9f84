/*
 * Stand-in for the recipe web service the app calls (the hosts its string resources base_service_url and
 * base_service_ssl_url name), which cannot be had here.
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import static service.ServiceHelpers.*;

/**
 * Stand-in for the recipe web service, which cannot be had here: an HTTP server on 127.0.0.1 that keeps
 * its state in memory, starts from stubs/service/recipes.json and answers the app's GET and POST calls
 * by working on that state. Paths match without regard to case; oauth_* parameters are ignored. Image
 * paths in the data are relative and answered with this server's base url in front; any /images/...
 * path gets a small generated PNG (or the picture uploaded for a review).
 */
public class RecipeServiceStub implements HttpHandler {
	private final HttpServer server;
	private final String baseUrl;
	private final JSONObject data;
	private final List<JSONObject> activities = new ArrayList<JSONObject>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private int nextId = 1000;

	/**
	 * Loads stubs/service/recipes.json (relative to the working directory) and listens on 127.0.0.1 at
	 * the port of baseUrl, e.g. http://localhost:8089.
	 */
	public static RecipeServiceStub start(String baseUrl) throws Exception {
		int port = new URI(baseUrl).getPort();
		String json = new String(Files.readAllBytes(Paths.get("stubs/service/recipes.json")), StandardCharsets.UTF_8);
		RecipeServiceStub stub = new RecipeServiceStub(baseUrl.replaceAll("/+$", ""), json, port < 0 ? 80 : port);
		stub.server.start();
		return stub;
	}

	private RecipeServiceStub(String baseUrl, String json, int port) throws Exception {
		this.baseUrl = baseUrl;
		data = new JSONObject(json);
		// the activity feed starts from what the data already holds
		for (JSONObject r : list(data, "Recipes")) {
			log("9", r.getInt("UserId"), r.getString("Created"), r.getString("UniqueId"), null, 0);
			for (JSONObject f : list(r, "Feedbacks"))
				log("10", f.getInt("UserId"), f.getString("Created"), r.getString("UniqueId"), "FeedbackId", f.getInt("FeedbackId"));
			for (JSONObject t : list(r, "CookingTips"))
				log("11", t.getInt("UserId"), t.getString("Created"), null, "TipId", t.getInt("TipId"));
		}
		for (JSONObject q : list(data, "Questions"))
			log("19", q.getInt("UserId"), q.getString("Created"), null, "QuestionId", q.getInt("QuestionId"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The last security code made for that e-mail's user (the stand-in sends no mail), or null.
	 */
	public synchronized String securityCode(String email) {
		JSONObject user = userByEmail(email);
		return user == null ? null : user.optString("SecurityCode", null);
	}

	/**
	 * A copy of the stored user of that e-mail, with what no GET shows: SecurityCode, RegistrationIds
	 * (registerandroiddevice) and Reminders (createremainder); null when there is none.
	 */
	public synchronized JSONObject storedUser(String email) throws Exception {
		JSONObject user = userByEmail(email);
		return user == null ? null : new JSONObject(user.toString());
	}

	/**
	 * A copy of the stored recipe of that id, as the data file has it (NoOfLikes, Feedbacks, the
	 * HelpfulVotes of its CookingTips and Remedies), or null.
	 */
	public synchronized JSONObject storedRecipe(String uniqueId) throws Exception {
		JSONObject recipe = recipe(uniqueId);
		return recipe == null ? null : new JSONObject(recipe.toString());
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			String path = exchange.getRequestURI().getRawPath().toLowerCase();
			List<String> s = new ArrayList<String>();
			for (String segment : path.split("/"))
				if (!segment.isEmpty())
					s.add(URLDecoder.decode(segment, "UTF-8"));
			if (!s.isEmpty() && s.get(0).equals("images")) {
				body = uploads.containsKey(path) ? uploads.get(path) : png(path.hashCode() | 0x404040);
				type = uploads.containsKey(path) ? "image/jpeg" : "image/png";
			} else {
				String xml = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				body = answer(s, query(exchange.getRequestURI().getRawQuery()), xml).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = ("{\"ErrorCode\":100,\"Message\":\"" + e.toString().replace("\\", "/").replace("\"", "'") + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		// as the service does, a reply is gzipped when the request accepts that
		if (String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
				out.write(body);
			}
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * One reply per call name, the third path segment (/recipeservice/json/NAME/...).
	 */
	private JSONObject answer(List<String> s, Map<String, String> q, String xml) throws Exception {
		String name = s.size() > 2 ? s.get(2) : "";
		String arg = s.size() > 3 ? s.get(3) : "";
		int userId = num(after(s, "userid"));
		List<JSONObject> recipes = new ArrayList<JSONObject>(list(data, "Recipes"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray out = new JSONArray();
		switch (name) {
		// ---- GET
		case "hub":
			for (JSONObject c : list(data, "Categories"))
				if (c.optBoolean("Featured"))
					out.put(category(c));
			sortNewest(recipes);
			JSONArray newest = new JSONArray();
			for (JSONObject r : recipes.subList(0, Math.min(4, recipes.size())))
				newest.put(summary(r));
			return value(new JSONObject().put("FeaturedRecipe", details(recipe(data.getString("FeaturedRecipe")), 0))
					.put("FeaturedCategories", out).put("NewestRecipes", newest));
		case "categories":
			for (JSONObject c : list(data, "Categories"))
				out.put(category(c));
			return value(out);
		case "category":
			Set<Integer> ids = subtree(num(arg));
			for (JSONObject r : recipes)
				if (!Collections.disjoint(ints(r, "CategoryIds"), ids))
					found.add(r);
			if ("noofratings".equals(after(s, "sortby")))
				sortPopular(found);
			if ("lowcalories".equals(after(s, "sortby")))
				found.sort((a, b) -> Double.compare(a.optDouble("Calories", 0) / a.optInt("Servings", 1), b.optDouble("Calories", 0) / b.optInt("Servings", 1)));
			return recipePage(found, s, q);
		case "popular":
			sortPopular(recipes);
			return recipePage(recipes, s, q);
		case "newest":
			sortNewest(recipes);
			return recipePage(recipes, s, q);
		case "search":
		case "searchvideos":
		case "videos":
			sortNewest(recipes);
			for (JSONObject r : recipes)
				if ((name.equals("search") || r.has("VideoUrl")) && (name.equals("videos") || matches(r, arg)))
					found.add(r);
			return recipePage(found, s, q);
		case "favorites":
			JSONObject fan = user(num(arg));
			if (fan == null)
				return error("No such user");
			for (String id : strings(fan, "Favorites"))
				found.add(recipe(id));
			return recipePage(found, s, q);
		case "matches":
			for (JSONObject r : recipes) {
				Set<Integer> held = new HashSet<Integer>();
				for (JSONObject i : list(r, "Ingredients"))
					held.add(i.optInt("IngredientId"));
				boolean all = true;
				for (int k = 3; k < 6 && k < s.size(); k++)
					all &= num(s.get(k)) == 0 || held.contains(num(s.get(k)));
				if (all)
					found.add(r);
			}
			return recipePage(found, s, q);
		case "uniqueid":
			JSONObject r = recipe(arg);
			return r == null ? error("No recipe " + arg) : value(new JSONArray().put(details(r, userId)));
		case "ingredientslist":
			for (JSONObject i : list(data, "Ingredients"))
				out.put(ingredient(i, i.optString("Description")));
			return value(out);
		case "recentactivities":
			for (JSONObject a : activities)
				if (userId == 0 || a.getInt("UserId") == userId)
					found.add(a);
			found.sort((a, b) -> Instant.parse(b.optString("Created")).equals(Instant.parse(a.optString("Created")))
					? b.optInt("ActivityId") - a.optInt("ActivityId") : Instant.parse(b.optString("Created")).compareTo(Instant.parse(a.optString("Created"))));
			for (JSONObject a : found)
				out.put(activity(a));
			return page(out, q, 30, "No activity");
		case "answers":
			for (JSONObject question : list(data, "Questions"))
				if (question.getInt("UserId") == num(arg))
					found.add(question);
			sortNewest(found);
			for (JSONObject question : found)
				out.put(cookingAnswer(question));
			return page(out, q, 15, "No questions yet");
		case "cookingbasics":
			String keyword = arg.equals("keyword") && s.size() > 4 ? s.get(4) : null;
			found.addAll(list(data, "CookingBasics"));
			if (keyword == null)
				Collections.shuffle(found, random);
			for (JSONObject b : found)
				if (keyword == null || contains(b.optString("Question") + " " + b.optString("Answer"), keyword))
					out.put(new JSONObject().put("CookingBasicId", b.getInt("CookingBasicId")).put("Question", b.optString("Question"))
							.put("Answer", b.optString("Answer")).put("Likes", b.optInt("Likes")).put("ImageUrl", url(b.optString("ImageUrl")))
							.put("Ingredient", b.has("IngredientId") ? ingredient(ingredient(b.getInt("IngredientId")), "") : null));
			// and, for a keyword, how the ingredients of that name look
			for (JSONObject i : list(data, "Ingredients"))
				if (keyword != null && contains(i.optString("Name"), keyword))
					out.put(new JSONObject().put("CookingBasicId", 0).put("Ingredient", ingredient(i, i.optString("Description"))));
			return page(out, q, keyword == null ? 30 : 5, "No cooking basics found");
		case "personalizationinfo":
			JSONObject owner = user(userId);
			if (owner == null)
				return error("No such user");
			List<Integer> preferences = ints(owner, "Preferences");
			for (JSONObject step : list(data, "PersonalizationSteps")) {
				JSONArray categories = new JSONArray();
				for (int id : ints(step, "CategoryIds"))
					categories.put(category(category(id)).put("Selected", preferences.contains(id)));
				out.put(new JSONObject().put("Title", step.getString("Title")).put("Categories", categories));
			}
			JSONArray chosen = new JSONArray();
			for (int id : preferences)
				chosen.put(new JSONObject().put("CategoryId", id));
			JSONArray profiles = new JSONArray(), profilePreferences = new JSONArray();
			if (owner.has("ProfileId")) {
				profiles.put(new JSONObject().put("ProfileId", owner.getInt("ProfileId")));
				profilePreferences.put(new JSONObject().put("ProfileId", owner.getInt("ProfileId")).put("Preferences", chosen));
			}
			return value(new JSONObject().put("Steps", out).put("Profiles", profiles).put("ProfilePreferences", profilePreferences));
		case "displayads":
			JSONObject adRecipe = recipe(after(s, "recipeuniqueid"));
			for (JSONObject ad : list(data, "Ads")) {
				JSONObject o = new JSONObject(ad.toString());
				if (ad.getString("Type").equals("Admob") && adRecipe != null && adRecipe.has("AdmobId"))
					o.put("AccountId", adRecipe.getString("AdmobId"));
				if (ad.has("ImageUrls"))
					o.put("ImageUrls", images(ad));
				out.put(o);
			}
			return value(out);

		// ---- POST (XML bodies)
		case "createorupdate":
			JSONObject login = userByEmail(x(xml, "EmailAddress"));
			if (login == null)
				login = newUser(x(xml, "EmailAddress"));
			if (x(xml, "CreateFirstProfile").equals("true") && !login.has("ProfileId"))
				login.put("ProfileId", nextId++);
			return value(new JSONArray().put(account(login)));
		case "requestsecuritycode":
			JSONObject requester = userByEmail(x(xml, "EmailAddress"));
			if (requester == null)
				return error("No user with that e-mail address");
			requester.put("SecurityCode", String.format("%06d", random.nextInt(1000000)));
			return value(true);
		case "authenticate":
			JSONObject checked = user(num(x(xml, "UserId")));
			if (checked == null || !x(xml, "SecurityCode").equals(checked.optString("SecurityCode", null)))
				return error("Wrong security code");
			return value(new JSONArray().put(account(checked)));
		case "registerandroiddevice":
			JSONObject device = user(num(x(xml, "UserId")));
			if (device == null)
				return error("No such user");
			if (!strings(device, "RegistrationIds").contains(x(xml, "RegistrationId")))
				array(device, "RegistrationIds").put(x(xml, "RegistrationId"));
			return value(true);
		case "createprofilepreferences":
			JSONObject profileOwner = find(list(data, "Users"), "ProfileId", x(xml, "ProfileId"));
			if (profileOwner == null)
				return error("No such profile");
			for (String id : xs(xml, "CategoryId"))
				out.put(num(id));
			profileOwner.put("Preferences", out);
			return value(true);
		case "follow":
			JSONObject follower = user(num(x(xml, "UserId")));
			if (follower == null || user(num(x(xml, "FollowUserId"))) == null)
				return error("No such user");
			if (!ints(follower, "Following").contains(num(x(xml, "FollowUserId"))))
				array(follower, "Following").put(num(x(xml, "FollowUserId")));
			return value(true);
		case "rate":
			JSONObject rated = recipe(x(xml, "UniqueId"));
			// a signed-in user by UserId, else the device by its id in EmailAddress
			JSONObject rater = user(num(x(xml, "UserId")));
			if (rater == null && !x(xml, "EmailAddress").isEmpty())
				rater = userByEmail(x(xml, "EmailAddress")) != null ? userByEmail(x(xml, "EmailAddress")) : newUser(x(xml, "EmailAddress"));
			if (rated == null || rater == null)
				return error("No such recipe or user");
			JSONObject review = new JSONObject().put("FeedbackId", nextId++).put("UserId", rater.getInt("UserId"))
					.put("Rating", num(x(xml, "Rating"))).put("Details", x(xml, "Comments")).put("Created", Instant.now().toString());
			array(rated, "Feedbacks").put(review);
			log("10", rater.getInt("UserId"), review.getString("Created"), rated.getString("UniqueId"), "FeedbackId", review.getInt("FeedbackId"));
			return value(new JSONArray().put(feedback(review)));
		case "uploadimage":
			JSONObject pictured = find(all("Feedbacks"), "FeedbackId", x(xml, "FeedbackId"));
			if (pictured == null)
				return error("No such review");
			String image = "images/feedback-" + pictured.getInt("FeedbackId") + ".jpg";
			uploads.put("/" + image, Base64.getMimeDecoder().decode(x(xml, "ImageContents")));
			pictured.put("FeedbackImageUrl", image);
			if (!x(xml, "Comments").isEmpty())
				pictured.put("Details", x(xml, "Comments"));
			return value(true);
		case "voterecipe":
			JSONObject liked = recipe(x(xml, "UniqueId"));
			if (liked == null)
				return error("No such recipe");
			liked.put("NoOfLikes", liked.optInt("NoOfLikes") + 1);
			if (user(num(x(xml, "UserId"))) != null)
				log("20", num(x(xml, "UserId")), Instant.now().toString(), liked.getString("UniqueId"), null, 0);
			return value(true);
		case "votecookingbasic":
			return vote(find(list(data, "CookingBasics"), "CookingBasicId", x(xml, "CookingBasicsId")), "Likes");
		case "votecookingtip":
			JSONObject tip = find(all("CookingTips"), "TipId", x(xml, "TipId"));
			if (tip != null && user(num(x(xml, "UserId"))) != null)
				log("12", num(x(xml, "UserId")), Instant.now().toString(), null, "TipId", tip.getInt("TipId"));
			return vote(tip, "HelpfulVotes");
		case "voteremedy":
			return vote(find(all("Remedies"), "RemedyId", x(xml, "RemedyId")), "HelpfulVotes");
		case "addfavorite":
		case "deletefavorite":
			JSONObject keeper = user(num(x(xml, "UserId")));
			JSONObject kept = recipe(x(xml, "UniqueId"));
			if (keeper == null || kept == null)
				return error("No such recipe or user");
			List<String> favorites = strings(keeper, "Favorites");
			favorites.remove(kept.getString("UniqueId"));
			if (name.equals("addfavorite"))
				favorites.add(kept.getString("UniqueId"));
			keeper.put("Favorites", new JSONArray(favorites));
			return value(true);
		case "createquestion":
			JSONObject asker = user(num(x(xml, "UserId")));
			if (asker == null)
				return error("No such user");
			JSONObject question = new JSONObject().put("QuestionId", nextId++).put("UserId", asker.getInt("UserId"))
					.put("Question", x(xml, "Question")).put("Created", Instant.now().toString());
			if (recipe(x(xml, "RelatedRecipeUniqueId")) != null)
				question.put("RelatedRecipeUniqueId", recipe(x(xml, "RelatedRecipeUniqueId")).getString("UniqueId"));
			array(data, "Questions").put(question);
			if (x(xml, "PostToActivity").equals("true"))
				log("19", asker.getInt("UserId"), question.getString("Created"), null, "QuestionId", question.getInt("QuestionId"));
			return value(cookingAnswer(question));
		case "answerquestion":
			JSONObject answered = find(list(data, "Questions"), "QuestionId", x(xml, "QuestionId"));
			if (answered == null || user(num(x(xml, "AnsweredByUserId"))) == null)
				return error("No such question or user");
			answered.put("Answer", x(xml, "Answer")).put("AnsweredByUserId", num(x(xml, "AnsweredByUserId")));
			return value(true);
		case "createremainder":
			JSONObject planner = user(num(x(xml, "UserId")));
			if (planner == null || recipe(x(xml, "UniqueId")) == null)
				return error("No such recipe or user");
			array(planner, "Reminders").put(new JSONObject().put("UniqueId", recipe(x(xml, "UniqueId")).getString("UniqueId"))
					.put("ScheduledOn", x(xml, "ScheduledOn")).put("RemindForFeedback", x(xml, "RemindForFeedback").equals("true")));
			return value(true);
		default:
			return error("Unknown call " + String.join("/", s));
		}
	}

	// ---- replies

	/**
	 * A page of recipe summaries; with /ProfileId/p only the recipes in every category that profile
	 * prefers.
	 */
	private JSONObject recipePage(List<JSONObject> recipes, List<String> s, Map<String, String> q) throws Exception {
		JSONObject owner = find(list(data, "Users"), "ProfileId", after(s, "profileid"));
		JSONArray out = new JSONArray();
		for (JSONObject r : recipes)
			if (owner == null || ints(r, "CategoryIds").containsAll(ints(owner, "Preferences")))
				out.put(summary(r));
		return page(out, q, 15, "No recipes found");
	}

	private JSONObject summary(JSONObject r) throws Exception {
		List<JSONObject> feedbacks = list(r, "Feedbacks");
		double sum = 0;
		for (JSONObject f : feedbacks)
			sum += f.getInt("Rating");
		return new JSONObject().put("UniqueId", r.getString("UniqueId")).put("FoodName", r.getString("FoodName"))
				.put("ImageUrl", images(r).get(0)).put("PreparationTime", r.optString("PreparationTime"))
				.put("NoOfRatings", feedbacks.size()).put("AverageRating", feedbacks.isEmpty() ? 0 : Math.round(sum / feedbacks.size() * 10) / 10.0)
				.put("HasVideo", r.has("VideoUrl")).put("FoodIsCold", r.optBoolean("FoodIsCold"))
				.put("FoodIsSpicy", r.optBoolean("FoodIsSpicy")).put("FoodIsHot", r.optBoolean("FoodIsHot"));
	}

	/**
	 * Everything RecipeDetails reads, with IsFavorite and the author's IsFollower as user viewerId sees
	 * them.
	 */
	private JSONObject details(JSONObject r, int viewerId) throws Exception {
		String id = r.getString("UniqueId");
		JSONObject viewer = user(viewerId);
		JSONObject d = summary(r).put("FoodId", r.getInt("FoodId")).put("Description", r.optString("Description"))
				.put("FoodIsVeg", r.optBoolean("FoodIsVeg")).put("FoodIsNonVeg", r.optBoolean("FoodIsNonVeg"))
				.put("IsFavorite", viewer != null && strings(viewer, "Favorites").contains(id)).put("Servings", r.optInt("Servings"))
				.put("Calories", r.optDouble("Calories", 0)).put("Instructions", r.optString("Instructions"))
				.put("TinyUrl", r.optString("TinyUrl")).put("Copyright", r.optString("Copyright")).put("NoOfLikes", r.optInt("NoOfLikes"))
				.put("ImageUrls", images(r)).put("User", user(user(r.getInt("UserId")), viewer));
		JSONArray arr = new JSONArray();
		for (JSONObject f : list(r, "Feedbacks"))
			arr.put(feedback(f));
		d.put("Feedbacks", arr);
		arr = new JSONArray();
		for (JSONObject t : list(r, "CookingTips"))
			arr.put(tip(t));
		d.put("CookingTips", arr);
		arr = new JSONArray();
		for (JSONObject q : list(data, "Questions"))
			if (id.equals(q.optString("RelatedRecipeUniqueId")))
				arr.put(new JSONObject().put("Question", q.getString("Question")).put("Answer", q.optString("Answer"))
						.put("UserName", user(q.getInt("UserId")).getString("UserName")));
		d.put("Answers", arr);
		arr = new JSONArray();
		for (JSONObject i : list(r, "Ingredients"))
			arr.put(ingredient(ingredient(i.optInt("IngredientId")), i.optString("Description")));
		d.put("Ingredients", arr);
		// suggestions: the most rated other recipes of the same browsing categories
		Set<Integer> mine = new HashSet<Integer>(ints(r, "CategoryIds"));
		mine.retainAll(subtree(2));
		List<JSONObject> others = new ArrayList<JSONObject>();
		for (JSONObject o : list(data, "Recipes"))
			if (o != r && !Collections.disjoint(ints(o, "CategoryIds"), mine))
				others.add(o);
		sortPopular(others);
		arr = new JSONArray();
		for (JSONObject o : others.subList(0, Math.min(3, others.size())))
			arr.put(summary(o));
		d.put("SuggestedRecipes", arr);
		arr = new JSONArray();
		for (String v : strings(r, "Varieties"))
			arr.put(summary(recipe(v)));
		d.put("AlternateRecipes", arr).put("NoOfAlternateRecipes", arr.length());
		arr = new JSONArray();
		for (JSONObject relation : list(r, "Relations"))
			arr.put(new JSONObject().put("By", relation.has("By") ? relation.get("By") : JSONObject.NULL)
					.put("To", summary(recipe(relation.getString("To")))));
		d.put("Relations", arr);
		// a list the data holds is sent as it is, even an empty one
		if (r.has("Remedies"))
			d.put("Remedies", new JSONArray(r.getJSONArray("Remedies").toString()));
		StringBuilder names = new StringBuilder();
		for (int c : ints(r, "CategoryIds"))
			if (subtree(2).contains(c))
				names.append(names.length() > 0 ? ", " : "").append(category(c).getString("Name"));
		d.put("Categories", names.toString());
		if (r.has("VideoUrl"))
			d.put("VideoUrl", new JSONObject().put("Url", url(r.getString("VideoUrl")))
					.put("ThumbnailImageUrl", images(r).getJSONObject(0).getString("Url")));
		if (r.has("AdmobId"))
			d.put("RevenueShareAdIds", new JSONObject().put("AdmobId", r.getString("AdmobId")));
		return d;
	}

	private JSONArray images(JSONObject o) throws Exception {
		JSONArray out = new JSONArray();
		List<String> paths = strings(o, "ImageUrls");
		for (int i = 0; i < paths.size(); i++)
			out.put(new JSONObject().put("Url", url(paths.get(i))).put("Comment", "").put("DisplayOrder", i + 1).put("IsDefault", i == 0));
		return out;
	}

	private JSONObject category(JSONObject c) throws Exception {
		return new JSONObject().put("CategoryId", c.getInt("CategoryId")).put("Name", c.getString("Name"))
				.put("ImageUrl", url(c.optString("ImageUrl"))).put("HierarchyCategoryId", c.getInt("HierarchyCategoryId"));
	}

	/**
	 * A catalogue ingredient (or a heading line when it is null) with the recipe's own text as
	 * Description.
	 */
	private JSONObject ingredient(JSONObject i, String description) throws Exception {
		JSONObject o = i == null ? new JSONObject() : i;
		return new JSONObject().put("IngredientId", o.optInt("IngredientId")).put("Name", o.optString("Name"))
				.put("Description", description).put("ImageUrl", url(o.optString("ImageUrl"))).put("IsIngredient", i != null)
				.put("RelatedAllergy", o.optString("RelatedAllergy")).put("Wiki", o.optString("Wiki"));
	}

	private JSONObject user(JSONObject u, JSONObject viewer) throws Exception {
		return new JSONObject().put("UserId", u.getInt("UserId")).put("UserName", u.getString("UserName"))
				.put("ImageUrl", url(u.optString("ImageUrl")))
				.put("IsFollower", viewer != null && ints(viewer, "Following").contains(u.getInt("UserId")));
	}

	private JSONObject account(JSONObject u) throws Exception {
		return user(u, null).put("EmailAddress", u.getString("EmailAddress")).put("ProfileId", u.optInt("ProfileId"));
	}

	private JSONObject feedback(JSONObject f) throws Exception {
		return new JSONObject().put("FeedbackId", f.getInt("FeedbackId")).put("Details", f.optString("Details"))
				.put("UserId", f.getInt("UserId")).put("UserName", user(f.getInt("UserId")).getString("UserName"))
				.put("FeedbackImageUrl", url(f.optString("FeedbackImageUrl"))).put("Created", date(f.getString("Created")))
				.put("Rating", f.getInt("Rating"));
	}

	private static JSONObject tip(JSONObject t) throws Exception {
		return new JSONObject().put("TipId", t.getInt("TipId")).put("Description", t.optString("Description"))
				.put("ForIngredientId", t.optInt("ForIngredientId")).put("HelpfulVotes", t.optInt("HelpfulVotes"));
	}

	private JSONObject cookingAnswer(JSONObject q) throws Exception {
		JSONObject related = recipe(q.optString("RelatedRecipeUniqueId"));
		JSONObject answerer = user(q.optInt("AnsweredByUserId"));
		return new JSONObject().put("QuestionId", q.getInt("QuestionId")).put("Question", q.getString("Question"))
				.put("Answer", q.optString("Answer")).put("AnsweredByUserName", answerer == null ? "" : answerer.getString("UserName"))
				.put("RelatedRecipeUniqueId", related == null ? "" : related.getString("UniqueId"))
				.put("RelatedToRecipeName", related == null ? "" : related.getString("FoodName"))
				.put("UserName", user(q.getInt("UserId")).getString("UserName")).put("Created", date(q.getString("Created")));
	}

	/**
	 * A feed entry with the objects it is about, as they are now.
	 */
	private JSONObject activity(JSONObject a) throws Exception {
		JSONObject o = new JSONObject().put("ActivityId", a.getInt("ActivityId")).put("Type", a.getString("Type"))
				.put("User", user(user(a.getInt("UserId")), null)).put("Created", date(a.getString("Created")));
		if (a.has("UniqueId"))
			o.put("Recipe", summary(recipe(a.getString("UniqueId"))));
		if (a.has("FeedbackId"))
			o.put("Feedback", feedback(find(all("Feedbacks"), "FeedbackId", a.get("FeedbackId"))));
		if (a.has("TipId"))
			o.put("CookingTip", tip(find(all("CookingTips"), "TipId", a.get("TipId"))));
		if (a.has("QuestionId"))
			o.put("CookingAnswer", cookingAnswer(find(list(data, "Questions"), "QuestionId", a.get("QuestionId"))));
		return o;
	}

	// ---- state

	private void log(String type, int userId, String created, String uniqueId, String key, int id) throws Exception {
		JSONObject a = new JSONObject().put("ActivityId", activities.size() + 1).put("Type", type).put("UserId", userId)
				.put("Created", created).put("UniqueId", uniqueId);
		activities.add(key == null ? a : a.put(key, id));
	}

	private static JSONObject vote(JSONObject o, String key) throws Exception {
		if (o == null)
			return error("Nothing to vote for");
		o.put(key, o.optInt(key) + 1);
		return value(true);
	}

	private JSONObject newUser(String email) throws Exception {
		JSONObject u = new JSONObject().put("UserId", nextId++).put("UserName", email.replaceAll("@.*", ""))
				.put("EmailAddress", email).put("ImageUrl", "images/user.png");
		array(data, "Users").put(u);
		return u;
	}

	private JSONObject userByEmail(String email) {
		for (JSONObject u : list(data, "Users"))
			if (u.optString("EmailAddress").equalsIgnoreCase(email))
				return u;
		return null;
	}

	private JSONObject user(int userId) {
		return find(list(data, "Users"), "UserId", userId);
	}

	private JSONObject recipe(String uniqueId) {
		return find(list(data, "Recipes"), "UniqueId", uniqueId);
	}

	private JSONObject category(int categoryId) {
		return find(list(data, "Categories"), "CategoryId", categoryId);
	}

	private JSONObject ingredient(int ingredientId) {
		return find(list(data, "Ingredients"), "IngredientId", ingredientId);
	}

	/**
	 * That category and every category below it.
	 */
	private Set<Integer> subtree(int categoryId) {
		Set<Integer> ids = new HashSet<Integer>(Collections.singleton(categoryId));
		for (boolean grown = true; grown;) {
			grown = false;
			for (JSONObject c : list(data, "Categories"))
				if (ids.contains(c.optInt("HierarchyCategoryId")) && ids.add(c.optInt("CategoryId")))
					grown = true;
		}
		return ids;
	}

	/**
	 * The items under that key of every recipe (feedbacks, tips, remedies).
	 */
	private List<JSONObject> all(String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : list(data, "Recipes"))
			out.addAll(list(r, key));
		return out;
	}

	private boolean matches(JSONObject r, String keyword) {
		StringBuilder text = new StringBuilder(r.optString("FoodName"));
		for (JSONObject i : list(r, "Ingredients"))
			text.append(' ').append(i.optString("Description")).append(' ')
					.append(ingredient(i.optInt("IngredientId")) == null ? "" : ingredient(i.optInt("IngredientId")).optString("Name"));
		return contains(text.toString(), keyword);
	}

	private static void sortNewest(List<JSONObject> items) {
		items.sort((a, b) -> Instant.parse(b.optString("Created")).compareTo(Instant.parse(a.optString("Created"))));
	}

	private static void sortPopular(List<JSONObject> recipes) {
		recipes.sort((a, b) -> list(b, "Feedbacks").size() - list(a, "Feedbacks").size());
	}

	private String url(String path) {
		return path.isEmpty() || path.startsWith("http") ? path : baseUrl + "/" + path;
	}
}
