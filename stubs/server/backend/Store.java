/*
 * Part of the backend replacement (see BackendServer): the data, in memory. Schools,
 * campuses, clubs, events, office notices, job ads and the version come from the seed
 * file; users, comments, action records, follows, points, feedback and seen marks are
 * made by requests. Counts are always computed from the records (API.md §6).
 */
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
	static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern RELATIVE = Pattern.compile("([+-]\\d+)\\s+(\\d{1,2}):(\\d{2})(?::(\\d{2}))?");

	static final class School {
		int id;
		String name;
		Double lat, lng;
		List<Campus> campuses = new ArrayList<Campus>();
	}

	static final class Campus {
		int id;
		String name;
		Double lat, lng;
		School school;
	}

	static final class Club {
		int id, campusId;
		String name, logo, introduce, leader, phone;
	}

	static final class Event {
		int id, campusId, clubId;
		String title, type, img, imgth, towhere, content;
		List<String> images = new ArrayList<String>();
		LocalDateTime start, end;
		Double lat, lng;
	}

	static final class Office {
		int id, campusId, visits;
		String title, content, source;
		LocalDateTime release;
	}

	static final class Job {
		int id, clubId;
		Integer campusId;
		String title, content, name, money, phone;
		LocalDateTime release;
	}

	static final class User {
		int id;
		boolean sex;
		String email, password, nickname, avatar = "", name = "", telephone = "", microSignal = "",
				interests = "", age = "", grade = "", homeTown = "", relationship = "3", sexuality = "",
				remind = "2", invitationCode;
		Campus campus;
		List<Campus> campuses = new ArrayList<Campus>();
	}

	static final class Comment {
		int id, eventId, parentId, userId;
		String content;
		LocalDateTime time;
		boolean read;
	}

	/** an action record: prise, collect, join, sign (or a share, kept apart) */
	static final class Rec {
		int id, userId, eventId;
		String action;
		LocalDateTime time;
	}

	static final class Follow {
		int seq, userId, clubId;
	}

	static final class Point {
		int id, userId, scores;
		String type, content;
		LocalDateTime time;
	}

	static final class Feedback {
		int id;
		String userId, content;
		LocalDateTime time;
	}

	final Map<Integer, School> schools = new LinkedHashMap<Integer, School>();
	final Map<Integer, Campus> campuses = new LinkedHashMap<Integer, Campus>();
	final Map<Integer, Club> clubs = new LinkedHashMap<Integer, Club>();
	final Map<Integer, Event> events = new LinkedHashMap<Integer, Event>();
	final Map<Integer, Office> offices = new LinkedHashMap<Integer, Office>();
	final Map<Integer, Job> jobs = new LinkedHashMap<Integer, Job>();
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	final List<Rec> recs = new ArrayList<Rec>();
	final List<Rec> shares = new ArrayList<Rec>();
	final List<Follow> follows = new ArrayList<Follow>();
	final List<Point> points = new ArrayList<Point>();
	final List<Feedback> feedback = new ArrayList<Feedback>();
	final Map<Integer, Set<Integer>> seen = new HashMap<Integer, Set<Integer>>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	String versionName, versionCite = "", versionUri = "";
	int nextUser = 1, nextComment = 1, nextRec = 1, nextFollow = 1, nextPoint = 1, nextFeedback = 1;

	/** loads the seed (API.md §8); relative times count from today */
	@SuppressWarnings("unchecked")
	Store(Map<String, Object> seed) {
		LocalDate today = LocalDate.now();
		for (Map<String, Object> m : list(seed.get("schools"))) {
			School s = new School();
			s.id = num(m.get("id"));
			s.name = str(m, "schoolName");
			s.lat = dbl(m.get("lat"));
			s.lng = dbl(m.get("lng"));
			for (Map<String, Object> cm : list(m.get("campusList"))) {
				Campus c = new Campus();
				c.id = num(cm.get("id"));
				c.name = str(cm, "campusName");
				c.lat = dbl(cm.get("lat"));
				c.lng = dbl(cm.get("lng"));
				c.school = s;
				s.campuses.add(c);
				campuses.put(c.id, c);
			}
			if (s.lat == null && !s.campuses.isEmpty()) {
				s.lat = s.campuses.get(0).lat;
				s.lng = s.campuses.get(0).lng;
			}
			for (Campus c : s.campuses)
				if (c.lat == null) {
					c.lat = s.lat;
					c.lng = s.lng;
				}
			schools.put(s.id, s);
		}
		for (Map<String, Object> m : list(seed.get("clubs"))) {
			Club c = new Club();
			c.id = num(m.get("id"));
			c.campusId = num(m.get("campusId"));
			c.name = str(m, "name");
			c.logo = str(m, "logo");
			c.introduce = str(m, "introduce");
			c.leader = str(m, "leader");
			c.phone = str(m, "phone");
			clubs.put(c.id, c);
		}
		for (Map<String, Object> m : list(seed.get("events"))) {
			Event e = new Event();
			e.id = num(m.get("id"));
			e.campusId = num(m.get("campusId"));
			e.clubId = m.get("clubId") == null ? 0 : num(m.get("clubId"));
			e.title = str(m, "title");
			e.type = String.valueOf(m.get("type") instanceof Number ? num(m.get("type")) : m.get("type"));
			e.img = str(m, "img");
			e.imgth = m.get("imgth") == null ? e.img : str(m, "imgth");
			if (m.get("images") != null)
				for (Object o : (List<Object>) m.get("images"))
					e.images.add(String.valueOf(o));
			else if (!e.img.isEmpty())
				e.images.add(e.img);
			e.towhere = str(m, "towhere");
			e.content = str(m, "content");
			e.start = time(str(m, "startTime"), today);
			e.end = m.get("endTime") == null ? null : time(str(m, "endTime"), today);
			e.lat = dbl(m.get("lat"));
			e.lng = dbl(m.get("lng"));
			events.put(e.id, e);
		}
		for (Map<String, Object> m : list(seed.get("offices"))) {
			Office o = new Office();
			o.id = num(m.get("id"));
			o.campusId = num(m.get("campusId"));
			o.title = str(m, "title");
			o.content = str(m, "content");
			o.source = str(m, "source");
			o.release = time(str(m, "releaseTime"), today);
			o.visits = m.get("visits") == null ? 0 : num(m.get("visits"));
			offices.put(o.id, o);
		}
		for (Map<String, Object> m : list(seed.get("recruitments"))) {
			Job j = new Job();
			j.id = num(m.get("id"));
			j.campusId = m.get("campusId") == null ? null : num(m.get("campusId"));
			j.clubId = m.get("clubId") == null ? 0 : num(m.get("clubId"));
			j.title = str(m, "title");
			j.content = str(m, "content");
			j.name = str(m, "name");
			j.money = str(m, "money");
			j.phone = m.get("phone") == null ? null : String.valueOf(m.get("phone"));
			j.release = time(str(m, "releaseTime"), today);
			jobs.put(j.id, j);
		}
		Map<String, Object> v = (Map<String, Object>) seed.get("version");
		if (v != null) {
			versionName = str(v, "versionName");
			versionCite = str(v, "cite");
			versionUri = str(v, "uri");
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Object o) {
		return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
	}

	static int num(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim());
	}

	static Double dbl(Object o) {
		return o == null ? null : Double.valueOf(o.toString());
	}

	static String str(Map<String, Object> m, String key) {
		Object o = m.get(key);
		return o == null ? "" : o.toString();
	}

	/** "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", or "+D HH:mm" / "-D HH:mm" days from today */
	static LocalDateTime time(String t, LocalDate today) {
		t = t.trim();
		Matcher m = RELATIVE.matcher(t);
		if (m.matches())
			return today.plusDays(Long.parseLong(m.group(1).replace("+", ""))).atTime(Integer.parseInt(m.group(2)),
					Integer.parseInt(m.group(3)), m.group(4) == null ? 0 : Integer.parseInt(m.group(4)));
		if (t.length() == 16)
			t += ":00";
		return LocalDateTime.parse(t, F);
	}

	static String fmt(LocalDateTime t) {
		return t == null ? "" : t.format(F);
	}

	// ---- positions

	/** "lat,lng" → {lat, lng}, or null when not parsable */
	static double[] coordinate(String c) {
		String[] p = c.split(",");
		if (p.length != 2)
			return null;
		try {
			return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double round(double v, int places) {
		double f = Math.pow(10, places);
		return Math.round(v * f) / f;
	}

	/** an event's position: its own, else its campus's (which defaults to its school's) */
	double[] position(Event e) {
		if (e.lat != null && e.lng != null)
			return new double[] { e.lat, e.lng };
		Campus c = campuses.get(e.campusId);
		if (c != null && c.lat != null && c.lng != null)
			return new double[] { c.lat, c.lng };
		return null;
	}

	// ---- records and counts

	int count(int eventId, String action) {
		int n = 0;
		for (Rec r : recs)
			if (r.eventId == eventId && r.action.equals(action))
				n++;
		return n;
	}

	Rec find(int userId, int eventId, String action) {
		for (Rec r : recs)
			if (r.userId == userId && r.eventId == eventId && r.action.equals(action))
				return r;
		return null;
	}

	Rec add(List<Rec> to, int userId, int eventId, String action) {
		Rec r = new Rec();
		r.id = nextRec++;
		r.userId = userId;
		r.eventId = eventId;
		r.action = action;
		r.time = LocalDateTime.now();
		to.add(r);
		return r;
	}

	int shareNum(int eventId) {
		int n = 0;
		for (Rec r : shares)
			if (r.eventId == eventId)
				n++;
		return n;
	}

	int commentNums(int eventId) {
		int n = 0;
		for (Comment c : comments.values())
			if (c.eventId == eventId && c.parentId == 0)
				n++;
		return n;
	}

	List<Comment> replies(int commentId) {
		List<Comment> l = new ArrayList<Comment>();
		for (Comment c : comments.values())
			if (c.parentId == commentId)
				l.add(c);
		return l;
	}

	int unreadReplies(int commentId) {
		int n = 0;
		for (Comment c : replies(commentId))
			if (!c.read)
				n++;
		return n;
	}

	int followers(int clubId) {
		int n = 0;
		for (Follow f : follows)
			if (f.clubId == clubId)
				n++;
		return n;
	}

	Follow follow(int userId, int clubId) {
		for (Follow f : follows)
			if (f.userId == userId && f.clubId == clubId)
				return f;
		return null;
	}

	List<Event> clubEvents(int clubId) {
		List<Event> l = new ArrayList<Event>();
		for (Event e : events.values())
			if (e.clubId == clubId)
				l.add(e);
		return l;
	}

	Set<Integer> seenBy(int userId) {
		Set<Integer> s = seen.get(userId);
		if (s == null)
			seen.put(userId, s = new HashSet<Integer>());
		return s;
	}

	int unreadEvents(int userId, int clubId) {
		int n = 0;
		Set<Integer> s = seenBy(userId);
		for (Event e : clubEvents(clubId))
			if (!s.contains(e.id))
				n++;
		return n;
	}

	// ---- users and points

	/** the user named by a request's id, null for a guest or an unknown id */
	User user(String id) {
		try {
			return users.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	void award(User u, String type, String content, int scores) {
		Point p = new Point();
		p.id = nextPoint++;
		p.userId = u.id;
		p.type = type;
		p.content = content;
		p.scores = scores;
		p.time = LocalDateTime.now();
		points.add(p);
	}

	int scores(int userId) {
		int n = 0;
		for (Point p : points)
			if (p.userId == userId)
				n += p.scores;
		return n;
	}

	static int level(int scores) {
		int[] limits = { 100, 300, 600, 1000, 2000, 5000 };
		for (int i = 0; i < limits.length; i++)
			if (scores < limits[i])
				return i + 1;
		return 7;
	}

	/** the campuses a user's home list shows: the list, else the profile campus */
	static List<Campus> homeCampuses(User u) {
		List<Campus> l = new ArrayList<Campus>(u.campuses);
		if (l.isEmpty() && u.campus != null)
			l.add(u.campus);
		return l;
	}

	/** campus set S (API.md §2): the campusId parameter, else the user's, else all */
	Set<Integer> campusSet(String campusId, User u) {
		Set<Integer> s = new HashSet<Integer>();
		if (!campusId.trim().isEmpty() && !campusId.trim().equals("0")) {
			for (String p : campusId.split(","))
				if (!p.trim().isEmpty())
					try {
						s.add(Integer.parseInt(p.trim()));
					} catch (NumberFormatException e) {
						// a name instead of an id matches no campus
					}
			return s;
		}
		if (u != null)
			for (Campus c : homeCampuses(u))
				s.add(c.id);
		if (s.isEmpty())
			s.addAll(campuses.keySet());
		return s;
	}

	static String ids(Collection<Campus> l) {
		StringBuilder b = new StringBuilder();
		for (Campus c : l)
			b.append(b.length() == 0 ? "" : ",").append(c.id);
		return b.toString();
	}

	// ---- answer items (API.md §3)

	Map<String, Object> event(Event e) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", e.id);
		m.put("title", e.title);
		m.put("type", e.type);
		m.put("img", e.img);
		m.put("imgth", e.imgth);
		m.put("startTime", fmt(e.start));
		m.put("endTime", fmt(e.end));
		m.put("towhere", e.towhere);
		m.put("priseNum", count(e.id, "prise"));
		m.put("collectNum", count(e.id, "collect"));
		m.put("volunteer", count(e.id, "join"));
		m.put("signNum", count(e.id, "sign"));
		m.put("commentNums", commentNums(e.id));
		m.put("clubId", e.clubId);
		m.put("campusId", e.campusId);
		return m;
	}

	Map<String, Object> club(Club c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", c.id);
		m.put("name", c.name);
		m.put("logo", c.logo);
		m.put("introduce", c.introduce);
		m.put("campusId", c.campusId);
		m.put("attentionNum", followers(c.id));
		return m;
	}

	Map<String, Object> comment(Comment c) {
		User u = users.get(c.userId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", c.id);
		m.put("eventId", c.eventId);
		m.put("parentId", c.parentId);
		m.put("userId", c.userId);
		m.put("nickname", u.nickname);
		m.put("avatar", u.avatar);
		m.put("content", c.content);
		m.put("enterTime", fmt(c.time));
		m.put("replyNum", replies(c.id).size());
		return m;
	}

	Map<String, Object> user(User u) {
		int scores = scores(u.id);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", u.id);
		m.put("email", u.email);
		m.put("nickname", u.nickname);
		m.put("avatar", u.avatar);
		m.put("sex", u.sex);
		m.put("gender", u.sex);
		m.put("name", u.name);
		m.put("telephone", u.telephone);
		m.put("microSignal", u.microSignal);
		m.put("interestsAndSpecialties", u.interests);
		m.put("age", u.age);
		m.put("grade", u.grade);
		m.put("homeTown", u.homeTown);
		m.put("relationship", u.relationship);
		m.put("sexuality", u.sexuality);
		m.put("remind", u.remind);
		m.put("schoolId", u.campus == null ? 0 : u.campus.school.id);
		m.put("schoolName", u.campus == null ? "" : u.campus.school.name);
		m.put("campusId", ids(homeCampuses(u)));
		m.put("campusName", u.campus == null ? "" : u.campus.name);
		m.put("invitationCode", u.invitationCode);
		m.put("scores", scores);
		m.put("level", level(scores));
		return m;
	}
}
