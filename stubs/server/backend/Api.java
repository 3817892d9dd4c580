/*
 * Part of the backend replacement (see BackendServer): the endpoints of shared/API.md, each
 * answer computed from the Store and the request. Requests run one at a time on the store.
 */
package backend;

import backend.BackendServer.Req;
import backend.Store.Campus;
import backend.Store.Club;
import backend.Store.Comment;
import backend.Store.Event;
import backend.Store.Follow;
import backend.Store.Job;
import backend.Store.Office;
import backend.Store.Point;
import backend.Store.Rec;
import backend.Store.School;
import backend.Store.User;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Api {
	final Store store;

	Api(Store store) {
		this.store = store;
	}

	/** the answer for a request, or null when the path is no endpoint */
	Map<String, Object> handle(Req r) {
		synchronized (store) {
			return route(r, r.path);
		}
	}

	private Map<String, Object> route(Req r, String p) {
		switch (p) {
		case "schoolTer": return school(r);
		case "userTer/login": return login(r);
		case "userTer/signup": return signup(r);
		case "userTer/list": return userList(r);
		case "userTer/userinfo": return userInfo(r);
		case "userTer/integralDetails": return integral(r);
		case "eventsTer/list": return events(r, false);
		case "eventsTer/periphery": return events(r, true);
		case "eventsTer/search": return search(r);
		case "eventsTer/recently": return recently(r);
		case "eventsTer/sign": return sign(r);
		case "eventsTer/share": return share(r);
		case "commentsTer/list": return commentList(r);
		case "commentsTer/comment": return comment(r);
		case "commentsTer/mycomments": return myComments(r);
		case "commentsTer/commentNumber": return commentNumber(r);
		case "clubsTer": return club(r);
		case "clubsTer/hot": return clubsHot(r);
		case "clubsTer/search": return clubsSearch(r);
		case "clubsTer/Attention": return attentionList(r);
		case "clubsTer/getClubUnReaderEvents": return clubUnread(r);
		case "officesTer/list": return officeList(r);
		case "recuitmentTer/list": return jobList(r);
		case "versionTer": return version(r);
		case "feedBackTer": return feedback(r);
		default:
		}
		if (p.startsWith("clubsTer/Attention/"))
			return followClub(r, rest(p, "clubsTer/Attention/", r.s("clubId")));
		if (p.startsWith("actionTer/"))
			return action(r, rest(p, "actionTer/", r.s("eventId")));
		if (p.startsWith("eventsTer/"))
			return eventDetail(r, rest(p, "eventsTer/", ""));
		if (p.startsWith("commentsTer/"))
			return commentDetail(r, rest(p, "commentsTer/", ""));
		if (p.startsWith("officesTer/"))
			return officeDetail(rest(p, "officesTer/", ""));
		if (p.startsWith("recuitmentTer/"))
			return jobDetail(rest(p, "recuitmentTer/", ""));
		return null;
	}

	private static String rest(String path, String prefix, String otherwise) {
		String id = path.substring(prefix.length());
		return id.isEmpty() ? otherwise : id;
	}

	private static int id(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ---- answer shapes (API.md §2)

	private static Map<String, Object> answer(boolean state, String msg, Object object) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("state", state);
		m.put("msg", msg);
		m.put("object", object);
		return m;
	}

	/** top-level paging: pageNumb + totalPage */
	private static Map<String, Object> paged(boolean state, String msg, Page<?> pg, Object object) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("state", state);
		m.put("msg", msg);
		m.put("pageNumb", pg.num);
		m.put("totalPage", pg.total);
		m.put("object", object);
		return m;
	}

	/** paging inside: pageNumber + totalPage + list */
	private static Map<String, Object> inner(Page<?> pg, List<?> list) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("pageNumber", pg.num);
		m.put("totalPage", pg.total);
		m.put("list", list);
		return m;
	}

	static final class Page<T> {
		int num, total;
		List<T> items = new ArrayList<T>();
	}

	/** page pageNum (1-based, default 1) of pageSize (default 10) */
	private static <T> Page<T> page(List<T> all, Req r) {
		Page<T> pg = new Page<T>();
		int size = r.i("pageSize", 10);
		if (size < 1)
			size = 10;
		pg.num = Math.max(1, r.i("pageNum", 1));
		pg.total = (all.size() + size - 1) / size;
		long from = (long) (pg.num - 1) * size;
		if (from < all.size())
			pg.items = all.subList((int) from, (int) Math.min(all.size(), from + size));
		return pg;
	}

	private static Page<Object> empty(Req r) {
		return page(new ArrayList<Object>(), r);
	}

	private List<Map<String, Object>> events(List<Event> l) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Event e : l)
			out.add(store.event(e));
		return out;
	}

	private List<Map<String, Object>> clubs(List<Club> l) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Club c : l)
			out.add(store.club(c));
		return out;
	}

	private User user(Req r) {
		return store.user(r.s("userId"));
	}

	private static final Comparator<Event> BY_START = Comparator.comparing((Event e) -> e.start).thenComparingInt(e -> e.id);

	// ---- schoolTer

	private Map<String, Object> school(Req r) {
		User u = user(r);
		if (r.has("campusId")) {
			if (u == null)
				return answer(false, "请先登录", null);
			List<Campus> l = new ArrayList<Campus>();
			for (String part : r.s("campusId").split(",")) {
				if (part.trim().isEmpty())
					continue;
				Campus c = store.campuses.get(id(part));
				if (c == null)
					return answer(false, "没有该校区", null);
				if (!l.contains(c))
					l.add(c);
			}
			if (l.isEmpty())
				return answer(false, "没有该校区", null);
			if (r.s("change").equals("true")) {
				u.campus = l.get(0);
				if (u.campuses.isEmpty())
					u.campuses.add(u.campus);
			} else {
				u.campuses = l;
				if (u.campus == null)
					u.campus = l.get(0);
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("schoolId", u.campus.school.id);
			m.put("schoolName", u.campus.school.name);
			m.put("campusId", Store.ids(Store.homeCampuses(u)));
			m.put("campusName", u.campus.name);
			return answer(true, "", m);
		}
		final double[] at = Store.coordinate(r.s("coordinate"));
		List<School> l = new ArrayList<School>(store.schools.values());
		l.sort(Comparator.comparingInt((School s) -> s.id));
		if (at != null)
			l.sort(Comparator.comparingDouble(
					(School s) -> s.lat == null || s.lng == null ? Double.MAX_VALUE : Store.km(at[0], at[1], s.lat, s.lng)));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (School s : l) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", s.id);
			m.put("schoolName", s.name);
			if (s.lat != null && s.lng != null) {
				m.put("lat", s.lat);
				m.put("lng", s.lng);
				if (at != null)
					m.put("distance", Store.round(Store.km(at[0], at[1], s.lat, s.lng), 1));
			}
			List<Map<String, Object>> cl = new ArrayList<Map<String, Object>>();
			for (Campus c : s.campuses) {
				Map<String, Object> cm = new LinkedHashMap<String, Object>();
				cm.put("id", c.id);
				cm.put("campusName", c.name);
				if (c.lat != null && c.lng != null) {
					cm.put("lat", c.lat);
					cm.put("lng", c.lng);
				}
				cl.add(cm);
			}
			m.put("campusList", cl);
			out.add(m);
		}
		return answer(true, "", out);
	}

	// ---- users

	private Map<String, Object> login(Req r) {
		String email = r.s("email").trim();
		for (User u : store.users.values())
			if (u.email.equalsIgnoreCase(email) && u.password.equals(r.s("password")))
				return answer(true, "", store.user(u));
		return answer(false, "邮箱或密码错误", null);
	}

	private Map<String, Object> signup(Req r) {
		String email = r.s("email"), nickname = r.s("nickname");
		if (r.multipart) {
			email = BackendServer.decode(email);
			nickname = BackendServer.decode(nickname);
		}
		email = email.trim();
		nickname = nickname.trim();
		String password = r.s("password"), sex = r.s("sex").trim();
		if (email.isEmpty() || password.isEmpty() || nickname.isEmpty())
			return answer(false, "邮箱、密码和昵称不能为空", null);
		for (User o : store.users.values())
			if (o.email.equalsIgnoreCase(email))
				return answer(false, "该邮箱已注册", null);
		User u = new User();
		u.id = store.nextUser++;
		u.email = email;
		u.password = password;
		u.nickname = nickname;
		u.sex = sex.equalsIgnoreCase("true") || sex.equals("1") || sex.equals("男");
		u.invitationCode = "XX" + (100000 + u.id);
		byte[] avatar = r.files.get("avatar");
		if (avatar != null && avatar.length > 0) {
			String name = r.fileNames.get("avatar").toLowerCase(), ext = "png";
			int dot = name.lastIndexOf('.');
			if (dot >= 0 && name.substring(dot + 1).matches("[a-z0-9]{1,5}"))
				ext = name.substring(dot + 1);
			u.avatar = "upload/avatar/" + u.id + "." + ext;
			store.uploads.put(u.avatar, avatar);
		}
		for (String part : r.s("campusId").split(",")) {
			Campus c = store.campuses.get(id(part));
			if (c != null && !u.campuses.contains(c))
				u.campuses.add(c);
		}
		if (!u.campuses.isEmpty())
			u.campus = u.campuses.get(0);
		store.users.put(u.id, u);
		store.award(u, "signup", "注册奖励", 50);
		return answer(true, "", store.user(u));
	}

	/** events a user joined or collected, latest first */
	private List<Event> acted(User u, String action) {
		List<Event> l = new ArrayList<Event>();
		for (int i = store.recs.size() - 1; i >= 0; i--) {
			Rec rec = store.recs.get(i);
			if (rec.userId == u.id && rec.action.equals(action))
				l.add(store.events.get(rec.eventId));
		}
		return l;
	}

	private List<Follow> followsOf(User u) {
		List<Follow> l = new ArrayList<Follow>();
		for (Follow f : store.follows)
			if (f.userId == u.id)
				l.add(f);
		l.sort(Comparator.comparingInt((Follow f) -> f.seq).reversed());
		return l;
	}

	private List<Club> followed(User u) {
		List<Club> l = new ArrayList<Club>();
		for (Follow f : followsOf(u))
			l.add(store.clubs.get(f.clubId));
		return l;
	}

	private Map<String, Object> userList(Req r) {
		String t = r.s("targetId").trim();
		User target = t.isEmpty() || t.equals("null") ? user(r) : store.user(t);
		String type = r.s("type");
		List<Event> joined = target == null ? new ArrayList<Event>() : acted(target, "join");
		List<Event> collected = target == null ? new ArrayList<Event>() : acted(target, "collect");
		List<Club> clubs = target == null ? new ArrayList<Club>() : followed(target);
		Page<?> pg;
		List<Map<String, Object>> list;
		if (type.equals("attention")) {
			Page<Club> p = page(clubs, r);
			pg = p;
			list = clubs(p.items);
		} else {
			Page<Event> p = page(type.equals("collect") ? collected : joined, r);
			pg = p;
			list = events(p.items);
		}
		int scores = target == null ? 0 : store.scores(target.id);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", target == null ? 0 : target.id);
		m.put("nickname", target == null ? "" : target.nickname);
		m.put("avatar", target == null ? "" : target.avatar);
		m.put("sex", target != null && target.sex);
		m.put("gender", target != null && target.sex);
		m.put("schoolName", target == null || target.campus == null ? "" : target.campus.school.name);
		m.put("join", joined.size());
		m.put("collectNum", collected.size());
		m.put("attentionNum", clubs.size());
		m.put("scores", scores);
		m.put("level", Store.level(scores));
		m.put("grade", target == null ? "" : target.grade);
		m.put("age", target == null ? "" : target.age);
		m.put("relationship", target == null ? "3" : target.relationship);
		m.put("sexuality", target == null ? "" : target.sexuality);
		m.put("interestsAndSpecialties", target == null ? "" : target.interests);
		m.put("homeTown", target == null ? "" : target.homeTown);
		m.put("attentionClubsFirst", clubs.isEmpty() ? "" : store.club(clubs.get(0)));
		m.put("joinEventsFirst", joined.isEmpty() ? "" : store.event(joined.get(0)));
		m.put("page", inner(pg, list));
		return paged(target != null, target == null ? "没有该用户" : "", pg, m);
	}

	private static final List<String> FIELDS = Arrays.asList("remind", "name", "telephone", "homeTown", "userName",
			"microSignal", "interestsAndSpecialties", "age", "grade");

	private Map<String, Object> userInfo(Req r) {
		User u = user(r);
		if (u == null)
			return answer(false, "没有该用户", null);
		for (String f : FIELDS) {
			if (!r.has(f))
				continue;
			String v = r.s(f).trim();
			if (v.isEmpty())
				return answer(false, "不能为空", null);
			if (f.equals("telephone") && !v.matches("\\d{11}"))
				return answer(false, "手机号码应为11位数字", null);
			if (f.equals("remind") && !v.matches("[0-3]"))
				return answer(false, "提醒时间不对", null);
		}
		for (String f : FIELDS) {
			if (!r.has(f))
				continue;
			String v = r.s(f).trim();
			switch (f) {
			case "remind": u.remind = v; break;
			case "name": u.name = v; break;
			case "telephone": u.telephone = v; break;
			case "homeTown": u.homeTown = v; break;
			case "userName": u.nickname = v; break;
			case "microSignal": u.microSignal = v; break;
			case "interestsAndSpecialties": u.interests = v; break;
			case "age": u.age = v; break;
			default: u.grade = v;
			}
		}
		return answer(true, "", store.user(u));
	}

	private Map<String, Object> integral(Req r) {
		User u = user(r);
		List<Point> l = new ArrayList<Point>();
		if (u != null)
			for (int i = store.points.size() - 1; i >= 0; i--)
				if (store.points.get(i).userId == u.id)
					l.add(store.points.get(i));
		Page<Point> pg = page(l, r);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Point p : pg.items) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", p.id);
			m.put("type", p.type);
			m.put("content", p.content);
			m.put("scores", p.scores);
			m.put("enterTime", Store.fmt(p.time));
			rows.add(m);
		}
		int scores = u == null ? 0 : store.scores(u.id);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("scores", scores);
		m.put("level", Store.level(scores));
		m.putAll(inner(pg, rows));
		return answer(u != null, u == null ? "请先登录" : "", m);
	}

	// ---- events

	private static final double[] RADIUS = { 0, 1, 3, 5, 10 };

	private Map<String, Object> events(Req r, boolean periphery) {
		User u = user(r);
		Set<String> types = null;
		if (!r.s("type").trim().isEmpty()) {
			types = new HashSet<String>();
			for (String t : r.s("type").split(","))
				types.add(t.trim());
		}
		Set<Integer> campusSet = periphery ? null : store.campusSet(r.s("campusId"), u);
		double[] at = Store.coordinate(r.s("coordinate"));
		int d = r.i("distance", 0);
		double radius = at != null && d >= 1 && d <= 4 ? RADIUS[d] : -1;
		LocalDateTime now = LocalDateTime.now();
		List<Event> l = new ArrayList<Event>();
		for (Event e : store.events.values()) {
			if ((e.end != null ? e.end : e.start.plusHours(2)).isBefore(now))
				continue;
			if (types != null && !types.contains(e.type))
				continue;
			if (campusSet != null && !campusSet.contains(e.campusId))
				continue;
			if (radius >= 0) {
				double[] pos = store.position(e);
				if (pos == null || Store.km(at[0], at[1], pos[0], pos[1]) > radius)
					continue;
			}
			l.add(e);
		}
		l.sort(BY_START);
		Page<Event> pg = page(l, r);
		List<Map<String, Object>> timeSort = events(pg.items);
		if (periphery && at != null)
			for (int i = 0; i < pg.items.size(); i++) {
				double[] pos = store.position(pg.items.get(i));
				if (pos != null)
					timeSort.get(i).put("distance", Store.round(Store.km(at[0], at[1], pos[0], pos[1]), 2));
			}
		List<Event> pop = new ArrayList<Event>(l);
		pop.sort(Comparator.comparingInt((Event e) -> -store.count(e.id, "prise")).thenComparing(BY_START));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("pageNumber", pg.num);
		m.put("totalPage", pg.total);
		m.put("popSort", events(pop.subList(0, Math.min(5, pop.size()))));
		m.put("timeSort", timeSort);
		m.put("list", timeSort);
		return paged(true, "", pg, m);
	}

	private Map<String, Object> search(Req r) {
		String key = r.s("key").toLowerCase();
		List<Event> l = new ArrayList<Event>();
		for (Event e : store.events.values())
			if (e.title.toLowerCase().contains(key))
				l.add(e);
		l.sort(BY_START.reversed());
		return answer(true, "", events(l));
	}

	private Map<String, Object> recently(Req r) {
		Event e = store.events.get(id(r.s("eventId")));
		if (e == null)
			return paged(false, "没有该活动", empty(r), new ArrayList<Object>());
		List<Rec> l = new ArrayList<Rec>();
		for (int i = store.recs.size() - 1; i >= 0; i--)
			if (store.recs.get(i).eventId == e.id)
				l.add(store.recs.get(i));
		Page<Rec> pg = page(l, r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Rec rec : pg.items) {
			User u = store.users.get(rec.userId);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", u.id);
			m.put("nickname", u.nickname);
			m.put("avatar", u.avatar);
			m.put("action", rec.action);
			m.put("enterTime", Store.fmt(rec.time));
			out.add(m);
		}
		return paged(true, "", pg, out);
	}

	private Map<String, Object> eventDetail(Req r, String idText) {
		Event e = store.events.get(id(idText));
		if (e == null)
			return answer(false, "没有该活动", null);
		User u = user(r);
		Club club = store.clubs.get(e.clubId);
		Campus campus = store.campuses.get(e.campusId);
		double[] pos = store.position(e);
		Map<String, Object> m = store.event(e);
		m.put("images", e.images);
		m.put("content", e.content);
		m.put("sponsor", club == null ? "" : club.name);
		m.put("logo", club == null ? "" : club.logo);
		m.put("campusName", campus == null ? "" : campus.name);
		if (pos != null) {
			m.put("lat", pos[0]);
			m.put("lng", pos[1]);
		}
		m.put("shareNum", store.shareNum(e.id));
		flags(m, u, e);
		m.put("isSign", u != null && store.find(u.id, e.id, "sign") != null);
		if (u != null)
			store.seenBy(u.id).add(e.id);
		return answer(true, "", m);
	}

	private void flags(Map<String, Object> m, User u, Event e) {
		m.put("isPrise", u != null && store.find(u.id, e.id, "prise") != null);
		m.put("isCollect", u != null && store.find(u.id, e.id, "collect") != null);
		m.put("isJoin", u != null && store.find(u.id, e.id, "join") != null);
	}

	private Map<String, Object> action(Req r, String idText) {
		User u = user(r);
		if (u == null)
			return answer(false, "请先登录", null);
		Event e = store.events.get(id(idText));
		if (e == null)
			return answer(false, "没有该活动", null);
		String a = r.s("action");
		if (!a.equals("prise") && !a.equals("collect") && !a.equals("join"))
			return answer(false, "未知操作", null);
		boolean cancel = r.s("cancel").equals("true");
		Rec have = store.find(u.id, e.id, a);
		if (cancel && have != null) {
			store.recs.remove(have);
		} else if (!cancel && have == null) {
			if (a.equals("join") && (u.name.isEmpty() || u.telephone.isEmpty()))
				return answer(false, "请先填写真实姓名和手机号", null);
			store.add(store.recs, u.id, e.id, a);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("action", a);
		m.put("done", !cancel);
		m.put("priseNum", store.count(e.id, "prise"));
		m.put("collectNum", store.count(e.id, "collect"));
		m.put("volunteer", store.count(e.id, "join"));
		flags(m, u, e);
		return answer(true, "", m);
	}

	private Map<String, Object> sign(Req r) {
		User u = user(r);
		if (u == null)
			return answer(false, "请先登录", null);
		Event e = store.events.get(id(r.s("eventId")));
		if (e == null)
			return answer(false, "没有该活动", null);
		boolean again = store.find(u.id, e.id, "sign") != null;
		if (!again)
			store.add(store.recs, u.id, e.id, "sign");
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("isSign", true);
		m.put("signNum", store.count(e.id, "sign"));
		return answer(!again, again ? "已签到" : "", m);
	}

	private Map<String, Object> share(Req r) {
		Event e = store.events.get(id(r.s("eventId")));
		if (e == null)
			return answer(false, "没有该活动", null);
		User u = user(r);
		store.add(store.shares, u == null ? 0 : u.id, e.id, "share");
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("content", e.title + " " + Store.fmt(e.start) + " " + e.towhere);
		m.put("url", "http://www.school-news.example/" + e.img);
		m.put("shareNum", store.shareNum(e.id));
		return answer(true, "", m);
	}

	// ---- comments

	private List<Map<String, Object>> comments(List<Comment> l) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Comment c : l)
			out.add(store.comment(c));
		return out;
	}

	private Map<String, Object> commentList(Req r) {
		Event e = store.events.get(id(r.s("eventId")));
		List<Comment> l = new ArrayList<Comment>();
		if (e != null)
			for (Comment c : store.comments.values())
				if (c.eventId == e.id && c.parentId == 0)
					l.add(c);
		Collections.reverse(l);
		Page<Comment> pg = page(l, r);
		return answer(e != null, e == null ? "没有该活动" : "", inner(pg, comments(pg.items)));
	}

	private Map<String, Object> comment(Req r) {
		User u = user(r);
		String content = r.s("content").trim();
		if (u == null || content.isEmpty())
			return answer(false, u == null ? "请先登录" : "评论不能为空", null);
		Comment c = new Comment();
		int target = id(r.s("typeId"));
		if (r.s("type").equals("EVENTS")) {
			if (!store.events.containsKey(target))
				return answer(false, "没有该活动", null);
			c.eventId = target;
			c.read = true;
		} else if (r.s("type").equals("COMMENTS")) {
			Comment parent = store.comments.get(target);
			if (parent == null)
				return answer(false, "没有该评论", null);
			c.eventId = parent.eventId;
			c.parentId = parent.id;
			c.read = parent.userId == u.id;
		} else {
			return answer(false, "未知类型", null);
		}
		c.id = store.nextComment++;
		c.userId = u.id;
		c.content = content;
		c.time = LocalDateTime.now();
		store.comments.put(c.id, c);
		store.award(u, "comment", "评论活动", 3);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", c.id);
		m.put("success_scores", "-1");
		m.put("scores", store.scores(u.id));
		return answer(true, "", m);
	}

	private Map<String, Object> commentDetail(Req r, String idText) {
		Comment c = store.comments.get(id(idText));
		if (c == null)
			return answer(false, "没有该评论", null);
		List<Comment> replies = store.replies(c.id);
		Collections.reverse(replies);
		Map<String, Object> m = store.comment(c);
		if (replies.isEmpty()) {
			m.put("replyList", "");
		} else {
			Page<Comment> pg = page(replies, r);
			m.put("replyList", inner(pg, comments(pg.items)));
		}
		User u = user(r);
		if (u != null && u.id == c.userId)
			for (Comment reply : replies)
				reply.read = true;
		return answer(true, "", m);
	}

	private Map<String, Object> myComments(Req r) {
		User u = user(r);
		if (u == null)
			return answer(false, "请先登录", inner(empty(r), new ArrayList<Object>()));
		Map<Integer, List<Comment>> byEvent = new LinkedHashMap<Integer, List<Comment>>();
		List<Comment> mine = new ArrayList<Comment>(store.comments.values());
		Collections.reverse(mine);
		for (Comment c : mine)
			if (c.userId == u.id && c.parentId == 0)
				byEvent.computeIfAbsent(c.eventId, k -> new ArrayList<Comment>()).add(c);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map.Entry<Integer, List<Comment>> en : byEvent.entrySet()) {
			Map<String, Object> m = store.event(store.events.get(en.getKey()));
			int unread = 0;
			for (Comment c : en.getValue())
				unread += store.unreadReplies(c.id);
			m.put("numUnReader", unread);
			m.put("comments", comments(en.getValue()));
			items.add(m);
		}
		Page<Map<String, Object>> pg = page(items, r);
		return answer(true, "", inner(pg, pg.items));
	}

	private Map<String, Object> commentNumber(Req r) {
		User u = user(r);
		int n = 0;
		if (u != null)
			for (Comment c : store.comments.values())
				if (c.userId == u.id)
					n += store.unreadReplies(c.id);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("numUnReader", n);
		return answer(u != null, u == null ? "请先登录" : "", m);
	}

	// ---- clubs

	private Map<String, Object> clubsHot(Req r) {
		Set<Integer> campusSet = store.campusSet(r.s("campusId"), user(r));
		List<Club> l = new ArrayList<Club>();
		for (Club c : store.clubs.values())
			if (campusSet.contains(c.campusId))
				l.add(c);
		l.sort(Comparator.comparingInt((Club c) -> -store.followers(c.id)).thenComparingInt(c -> c.id));
		Page<Club> pg = page(l, r);
		return paged(true, "", pg, clubs(pg.items));
	}

	private Map<String, Object> clubsSearch(Req r) {
		String key = r.s("key").toLowerCase();
		List<Club> l = new ArrayList<Club>();
		for (Club c : store.clubs.values())
			if (c.name.toLowerCase().contains(key))
				l.add(c);
		l.sort(Comparator.comparingInt((Club c) -> c.id));
		return answer(!l.isEmpty(), l.isEmpty() ? "没有找到相关组织" : "", clubs(l));
	}

	private Map<String, Object> club(Req r) {
		Club c = store.clubs.get(id(r.s("clubId")));
		User u = user(r);
		Map<String, Object> a;
		if (r.s("type").equals("events")) {
			if (c == null)
				return paged(false, "没有该组织", empty(r), new ArrayList<Object>());
			List<Event> l = store.clubEvents(c.id);
			l.sort(BY_START.reversed());
			Page<Event> pg = page(l, r);
			a = paged(true, "", pg, events(pg.items));
		} else {
			if (c == null)
				return answer(false, "没有该组织", null);
			Campus campus = store.campuses.get(c.campusId);
			Map<String, Object> m = store.club(c);
			m.put("leader", c.leader);
			m.put("phone", c.phone);
			m.put("schoolName", campus == null ? "" : campus.school.name);
			m.put("campusName", campus == null ? "" : campus.name);
			m.put("eventNum", store.clubEvents(c.id).size());
			m.put("attention", u != null && store.follow(u.id, c.id) != null);
			m.put("unReaderEvents", u == null ? 0 : store.unreadEvents(u.id, c.id));
			a = answer(true, "", m);
		}
		if (u != null)
			for (Event e : store.clubEvents(c.id))
				store.seenBy(u.id).add(e.id);
		return a;
	}

	private Map<String, Object> attentionList(Req r) {
		User u = user(r);
		if (u == null)
			return paged(false, "请先登录", empty(r), new ArrayList<Object>());
		Page<Club> pg = page(followed(u), r);
		List<Map<String, Object>> out = clubs(pg.items);
		for (Map<String, Object> m : out)
			m.put("unReaderEvents", store.unreadEvents(u.id, (Integer) m.get("id")));
		return paged(true, "", pg, out);
	}

	private Map<String, Object> followClub(Req r, String idText) {
		User u = user(r);
		if (u == null)
			return answer(false, "请先登录", null);
		Club c = store.clubs.get(id(idText));
		if (c == null)
			return answer(false, "没有该组织", null);
		boolean cancel = r.s("cancel").equals("true");
		Follow f = store.follow(u.id, c.id);
		if (cancel && f != null) {
			store.follows.remove(f);
		} else if (!cancel && f == null) {
			f = new Follow();
			f.seq = store.nextFollow++;
			f.userId = u.id;
			f.clubId = c.id;
			store.follows.add(f);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("attention", !cancel);
		m.put("attentionNum", store.followers(c.id));
		return answer(true, "", m);
	}

	private Map<String, Object> clubUnread(Req r) {
		User u = user(r);
		int total = 0;
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		if (u != null)
			for (Club c : followed(u)) {
				int n = store.unreadEvents(u.id, c.id);
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", c.id);
				m.put("unReaderEvents", n);
				l.add(m);
				total += n;
			}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("unReaderEvents", total);
		m.put("list", l);
		return answer(u != null, u == null ? "请先登录" : "", m);
	}

	// ---- office notices and job ads

	private Map<String, Object> office(Office o) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", o.id);
		m.put("title", o.title);
		m.put("content", o.content);
		m.put("source", o.source);
		m.put("visits", o.visits);
		m.put("releaseTime", Store.fmt(o.release));
		m.put("campusId", o.campusId);
		return m;
	}

	private Map<String, Object> officeList(Req r) {
		Set<Integer> campusSet = store.campusSet(r.s("campusId"), user(r));
		List<Office> l = new ArrayList<Office>();
		for (Office o : store.offices.values())
			if (campusSet.contains(o.campusId))
				l.add(o);
		l.sort(Comparator.comparing((Office o) -> o.release).thenComparingInt(o -> o.id).reversed());
		Page<Office> pg = page(l, r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Office o : pg.items)
			out.add(office(o));
		return paged(true, "", pg, out);
	}

	private Map<String, Object> officeDetail(String idText) {
		Office o = store.offices.get(id(idText));
		if (o == null)
			return answer(false, "没有该通知", null);
		o.visits++;
		return answer(true, "", office(o));
	}

	private Map<String, Object> job(Job j) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", j.id);
		m.put("title", j.title);
		m.put("content", j.content);
		m.put("name", j.name);
		m.put("money", j.money);
		m.put("releaseTime", Store.fmt(j.release));
		m.put("phone", j.phone);
		m.put("clubId", j.clubId);
		return m;
	}

	private Map<String, Object> jobList(Req r) {
		Set<Integer> campusSet = store.campusSet(r.s("campusId"), user(r));
		List<Job> l = new ArrayList<Job>();
		for (Job j : store.jobs.values())
			if (j.campusId == null || campusSet.contains(j.campusId))
				l.add(j);
		l.sort(Comparator.comparing((Job j) -> j.release).thenComparingInt(j -> j.id).reversed());
		Page<Job> pg = page(l, r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Job j : pg.items)
			out.add(job(j));
		return paged(true, "", pg, out);
	}

	private Map<String, Object> jobDetail(String idText) {
		Job j = store.jobs.get(id(idText));
		return j == null ? answer(false, "没有该招聘", null) : answer(true, "", job(j));
	}

	// ---- settings

	/** dot-separated numbers compared one by one; missing or non-numeric parts count 0 */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int part(String[] p, int i) {
		return i < p.length ? Math.max(0, id(p[i])) : 0;
	}

	private Map<String, Object> version(Req r) {
		if (store.versionName == null || compareVersions(store.versionName, r.s("version")) <= 0)
			return answer(false, "已是最新版本", null);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("versionName", store.versionName);
		m.put("cite", store.versionCite);
		m.put("uri", store.versionUri);
		return answer(true, "", m);
	}

	private Map<String, Object> feedback(Req r) {
		String content = r.s("content").trim();
		if (content.isEmpty())
			return answer(false, "不能为空", null);
		Store.Feedback f = new Store.Feedback();
		f.id = store.nextFeedback++;
		f.userId = r.s("userId");
		f.content = content;
		f.time = LocalDateTime.now();
		store.feedback.add(f);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", f.id);
		return answer(true, "", m);
	}
}
