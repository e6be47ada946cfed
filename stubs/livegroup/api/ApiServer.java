/*
 * Stand-in for the app's own REST API (that server is not part of this code and can't be had): a
 * small working HTTP server on 127.0.0.1, run in the app's process so that it reads the Firebase
 * stand-in's database, as the real server reads the real Firebase. It keeps the groups itself;
 * users, chats, messages, last-read ids and blocks it reads from the database tree. Every
 * endpoint answers HTTP 200 with a JSON body: code 200 and the data, or another code and a
 * message that says why. Creating, editing and joining a group take their data as a POST form.
 * Pages hold 10 rows; offset is the page number; next is 1 while another page exists.
 */
package livegroup.api;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class ApiServer implements HttpHandler {

    private static final int PAGE_SIZE = 10;
    private static ApiServer instance;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Group> groups = new LinkedHashMap<>();

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the server once in this process, on a free port, and gives its base URL. */
    public static synchronized String start() throws IOException {
        if (instance == null) instance = new ApiServer();
        return "http://127.0.0.1:" + instance.server.getAddress().getPort() + "/";
    }

    /** Forgets every group, for a run or a test that starts afresh. */
    public static synchronized void reset() {
        if (instance != null) {
            synchronized (instance) {
                instance.groups.clear();
            }
        }
    }

    private static class Group {
        String id, name, description, type, password, image, creator;
        final Set<String> members = new LinkedHashSet<>();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> reply;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            query.putAll(parseQuery(readForm(exchange)));
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), query);
            }
        } catch (RuntimeException e) {
            reply = refusal(400, "Bad request: " + e.getMessage());
        }
        byte[] body = gson.toJson(reply).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> query) {
        String userId = query.get("user_id");
        switch (path) {
            case "/groups/create":
                return createGroup(parse(query.get("data")));
            case "/groups/edit":
                return editGroup(parse(query.get("data")));
            case "/groups/remove":
                return removeGroup(groups.get(query.get("group_id")), userId);
            case "/groups/removeMember":
                return removeMember(groups.get(query.get("group_id")), userId);
            case "/groups/member/add":
                return addMember(parse(query.get("data")));
            case "/groups/retrieve":
            case "/groups/my":
                List<Object> rows = new ArrayList<>();
                for (Group group : groups.values()) {
                    boolean mine = path.equals("/groups/my") ? userId.equals(group.creator) : group.members.contains(userId);
                    if (mine) rows.add(groupJson(group, userId));
                }
                return page(rows, query.get("offset"));
            case "/search":
                return search(userId, query.get("type"), query.get("key"));
            case "/chats/retrieve":
                return page(chats(userId), query.get("offset"));
            case "/chat/remove":
                return removeChat(query.get("chat_id"));
            default:
                return refusal(404, "No such endpoint: " + path);
        }
    }

    private Map<String, Object> createGroup(JsonObject data) {
        Group group = new Group();
        group.name = string(data, "group_name");
        group.description = string(data, "desciption");
        group.type = string(data, "group_type");
        group.password = string(data, "password");
        group.image = string(data, "group_image");
        group.creator = string(data, "created_uid");
        if (isBlank(group.name) || isBlank(group.description) || isBlank(group.type) || isBlank(group.creator))
            return refusal(400, "A group needs a name, a description, a type and its creator");
        if (isPrivate(group) && isBlank(group.password))
            return refusal(400, "A private group needs a password");
        group.id = UUID.randomUUID().toString();
        group.members.add(group.creator);
        groups.put(group.id, group);
        return success("The group was created");
    }

    private Map<String, Object> editGroup(JsonObject data) {
        Group group = groups.get(string(data, "group_id"));
        if (group == null) return refusal(404, "There is no such group");
        if (!group.creator.equals(string(data, "created_uid")))
            return refusal(403, "Only the group's admin can edit it");
        String type = or(string(data, "group_type"), group.type);
        String password = or(string(data, "password"), group.password);
        if ("private".equals(type) && isBlank(password))
            return refusal(400, "A private group needs a password");
        group.name = or(string(data, "group_name"), group.name);
        group.description = or(string(data, "desciption"), group.description);
        group.type = type;
        group.password = password;
        group.image = or(string(data, "group_image"), group.image);
        return success("The group was edited");
    }

    private Map<String, Object> removeGroup(Group group, String userId) {
        if (group == null) return refusal(404, "There is no such group");
        if (!group.creator.equals(userId)) return refusal(403, "Only the group's admin can delete it");
        groups.remove(group.id);
        return success("The group was deleted");
    }

    private Map<String, Object> removeMember(Group group, String userId) {
        if (group == null) return refusal(404, "There is no such group");
        if (group.creator.equals(userId)) return refusal(403, "The group's admin can't be taken out of it");
        if (!group.members.remove(userId)) return refusal(404, "This user is not a member of the group");
        return success("The member was taken out of the group");
    }

    private Map<String, Object> addMember(JsonObject data) {
        Group group = groups.get(string(data, "group_id"));
        String userId = string(data, "user_id");
        if (group == null) return refusal(404, "There is no such group");
        if (isBlank(userId)) return refusal(400, "Who joins the group is missing");
        if (isPrivate(group) && !group.password.equals(string(data, "password")))
            return refusal(401, "The group's password is wrong");
        group.members.add(userId);
        return success("You joined the group");
    }

    private Map<String, Object> search(String userId, String type, String key) {
        String needle = key == null ? "" : key.toLowerCase(Locale.ROOT);
        Map<String, Object> data = new HashMap<>();
        List<Object> found = new ArrayList<>();
        if ("users".equals(type)) {
            Object users = database().read("users");
            if (users instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) users).entrySet()) {
                    Map<String, Object> user = userJson(String.valueOf(entry.getKey()));
                    String name = String.valueOf(user.get("username")).toLowerCase(Locale.ROOT);
                    if (!entry.getKey().equals(userId) && !Boolean.TRUE.equals(user.get("deleted")) && name.contains(needle))
                        found.add(user);
                }
            }
            data.put("users", found);
        } else if ("groups".equals(type)) {
            for (Group group : groups.values()) {
                if (group.name.toLowerCase(Locale.ROOT).contains(needle)) found.add(groupJson(group, userId));
            }
            data.put("groups", found);
        } else {
            return refusal(400, "Unknown search type: " + type);
        }
        Map<String, Object> reply = success(null);
        reply.put("data", data);
        return reply;
    }

    /** The user's chats that have messages, newest first, with the friend's record first. */
    private List<Object> chats(String userId) {
        // keyed by each chat's newest message: push keys sort by time
        Map<String, Object> rows = new TreeMap<>(Collections.reverseOrder());
        Object created = database().read("created/" + userId + "/chats");
        if (created instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) created).entrySet()) {
                String chatId = String.valueOf(entry.getKey()), friendId = String.valueOf(entry.getValue());
                Object messages = database().read("chats/" + chatId + "/messages");
                if (!(messages instanceof TreeMap)) continue;
                String newest = (String) ((TreeMap<?, ?>) messages).lastKey();
                Map<String, Object> row = new HashMap<>();
                row.put("chat_id", chatId);
                row.put("participants", Arrays.asList(userJson(friendId), userJson(userId)));
                row.put("messages", ((TreeMap<?, ?>) messages).get(newest));
                row.put("unreadMessagesCount", unread(chatId, userId, friendId));
                Map<?, ?> blocked = map(database().read("chats/" + chatId + "/blocked"));
                if (!blocked.isEmpty()) row.put("blocked", blocked);
                rows.put(newest, row);
            }
        }
        return new ArrayList<>(rows.values());
    }

    private Map<String, Object> removeChat(String chatId) {
        if (chatId == null || database().read("chats/" + chatId) == null)
            return refusal(404, "There is no such chat");
        Map<?, ?> participants = map(database().read("chats/" + chatId + "/participants"));
        for (Object participant : participants.keySet())
            database().write("created/" + participant + "/chats/" + chatId, null);
        database().write("chats/" + chatId, null);
        return success("The chat was deleted");
    }

    private Map<String, Object> groupJson(Group group, String userId) {
        Map<String, Object> json = new HashMap<>();
        json.put("group_id", group.id);
        json.put("group_name", group.name);
        json.put("desciption", group.description);
        json.put("group_type", group.type);
        json.put("group_image", group.image);
        json.put("created_uid", group.creator);
        json.put("admin", userJson(group.creator));
        json.put("membersCount", group.members.size() - 1);
        Object chatId = database().read("chat_group/" + group.id);
        json.put("unread_messages", chatId == null ? 0 : unread(String.valueOf(chatId), userId, null));
        json.put("member", group.members.contains(userId));
        return json;
    }

    private Map<String, Object> userJson(String userId) {
        Map<String, Object> user = new HashMap<>();
        for (Map.Entry<?, ?> field : map(database().read("users/" + userId)).entrySet())
            user.put(String.valueOf(field.getKey()), field.getValue());
        user.put("user_id", userId);
        return user;
    }

    /** Messages after the user's last-read one (only the sender's, when a sender is named). */
    private int unread(String chatId, String userId, String senderId) {
        Map<?, ?> messages = map(database().read("chats/" + chatId + "/messages"));
        Object lastRead = database().read("chats/" + chatId + "/participants/" + userId);
        int count = 0;
        for (Map.Entry<?, ?> message : messages.entrySet()) {
            boolean after = lastRead == null || String.valueOf(message.getKey()).compareTo(String.valueOf(lastRead)) > 0;
            if (after && (senderId == null || senderId.equals(map(message.getValue()).get("sender_id")))) count++;
        }
        return count;
    }

    private Map<String, Object> page(List<Object> rows, String offset) {
        int page = offset == null ? 0 : Integer.parseInt(offset);
        int from = Math.min(rows.size(), page * PAGE_SIZE), to = Math.min(rows.size(), from + PAGE_SIZE);
        Map<String, Object> reply = success(null);
        reply.put("data", new ArrayList<>(rows.subList(from, to)));
        reply.put("next", to < rows.size() ? 1 : 0);
        return reply;
    }

    private static FirebaseDatabase database() {
        return FirebaseDatabase.getInstance();
    }

    private static Map<String, Object> success(String message) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", 200);
        if (message != null) reply.put("message", message);
        return reply;
    }

    private static Map<String, Object> refusal(int code, String message) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }

    private static boolean isPrivate(Group group) {
        return "private".equals(group.type);
    }

    private static Map<?, ?> map(Object value) {
        return value instanceof Map ? (Map<?, ?>) value : Collections.emptyMap();
    }

    private static JsonObject parse(String json) {
        if (json == null) throw new IllegalArgumentException("data is missing");
        return new JsonParser().parse(json).getAsJsonObject();
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String or(String value, String otherwise) {
        return isBlank(value) ? otherwise : value;
    }

    /** A POST's form body, or null. */
    private static String readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try (InputStream in = exchange.getRequestBody()) {
            for (int read; (read = in.read(buffer)) > 0; ) body.write(buffer, 0, read);
        }
        return body.size() > 0 ? body.toString("UTF-8") : null;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        try {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query;
    }
}
