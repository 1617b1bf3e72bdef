/*
 * Stand-in for the app's server (no registry serves it): the data it holds. Loaded from the plain seed
 * file standin-seed.json beside it; what the app changes is kept in memory while the server runs.
 */
package standin;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Data {
    static class User {
        int id;
        String name;
        String key;
        String nickname;
        int sex;
        String city;
        String address;
        String phone;
        /** 1 = translator */
        int type;
        /** end of the paid translation time, seconds */
        long transDate;
        /** the sign-in platform's account id, for users made by a third-party login */
        String thirdUid;
    }

    static class Phrase {
        int id;
        int chapter;
        int section;
        String chinese;
        String foreign;
        String chinese_say;
        String audio;
    }

    static class Chapter {
        int chapter;
        int section;
        String name;
        String chinese;
    }

    static class Course {
        int id;
        String cid;
        String name;
        String img;
        String status;
        String version;
        int price;
        String mtime;
        boolean ad;
        String intro;
        List<Chapter> catalogue = new ArrayList<>();
        List<Phrase> phrases = new ArrayList<>();
        int downloads;

        boolean isFree() {
            return "演示课件".equals(status) || "限时免费".equals(status);
        }
    }

    static class Answer {
        int uid;
        /** 0 text, 1 recording */
        int type;
        String content;
        String time;
        boolean read;
    }

    static class Question {
        int id;
        int uid;
        /** 0 text, 1 image, 2 voice */
        int type;
        /** the text, or the media path of the uploaded file */
        String content;
        int transtype;
        String time;
        Answer answer;
    }

    static class Price {
        int id;
        int month;
        int price;
    }

    List<User> users = new ArrayList<>();
    List<Course> courses = new ArrayList<>();
    Map<String, List<Integer>> favorites = new LinkedHashMap<>();
    List<Price> prices = new ArrayList<>();
    List<Question> questions = new ArrayList<>();
    Map<String, String> ads = new LinkedHashMap<>();
    List<String[]> suggestions = new ArrayList<>();
    List<String> orders = new ArrayList<>();

    static Data load() {
        try (Reader reader = new InputStreamReader(Data.class.getResourceAsStream("/standin-seed.json"),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Data.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("seed data missing", e);
        }
    }

    User user(int id) {
        for (User u : users) {
            if (u.id == id) return u;
        }
        return null;
    }

    Course course(int id) {
        for (Course c : courses) {
            if (c.id == id) return c;
        }
        return null;
    }

    Course courseByCid(String cid) {
        for (Course c : courses) {
            if (c.cid.equals(cid)) return c;
        }
        return null;
    }

    /** the course that holds a phrase, or null */
    Course courseOfPhrase(int phraseId) {
        for (Course c : courses) {
            for (Phrase p : c.phrases) {
                if (p.id == phraseId) return c;
            }
        }
        return null;
    }

    Phrase phrase(int phraseId) {
        Course c = courseOfPhrase(phraseId);
        if (c == null) return null;
        for (Phrase p : c.phrases) {
            if (p.id == phraseId) return p;
        }
        return null;
    }

    Question question(int id) {
        for (Question q : questions) {
            if (q.id == id) return q;
        }
        return null;
    }

    List<Integer> favoritesOf(int uid) {
        List<Integer> list = favorites.get(String.valueOf(uid));
        if (list == null) {
            list = new ArrayList<>();
            favorites.put(String.valueOf(uid), list);
        }
        return list;
    }
}
