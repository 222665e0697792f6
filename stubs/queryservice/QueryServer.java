/*
 * Stand-in for the four web query services that the app asks (birth-eight, zodiac, constellation
 * and birthday book), which can't be reached here: a small HTTP server on loopback that answers
 * their GET paths in the services' JSON shape. It computes what the request allows (the
 * birth-eight reading with the lunar package, a star sign's date range, the zodiac animal of a
 * date) and answers plain stand-in text for the readings that no package can give.
 */
package queryservice;

import com.google.gson.Gson;
import com.nlf.calendar.EightChar;
import com.nlf.calendar.I18n;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class QueryServer {

    static {
        // The lunar package fills in its Chinese names (the star signs' among them) only here or once
        // a Lunar is made: without it, a constellation query that comes first finds no sign.
        I18n.init();
    }

    private final HttpServer server;

    /** Starts the server on a free loopback port. */
    public QueryServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The value for the app's setting Util.BASE. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            if (query.getOrDefault("key", "").isEmpty()) {
                throw new IllegalArgumentException("missing key");
            }
            Map<String, Object> result = result(exchange.getRequestURI().getPath(), query);
            answer.put("reason", "success");
            answer.put("result", result);
            answer.put("error_code", 0);
        } catch (RuntimeException e) {
            answer.put("reason", "invalid request: " + e.getMessage());
            answer.put("error_code", 10001);
        }
        byte[] body = new Gson().toJson(answer).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, Object> result(String path, Map<String, String> query) {
        switch (path) {
            case "/birthEight/query":
                return birthEight(date(query.get("year"), query.get("month"), query.get("day")),
                        Integer.parseInt(query.get("hour")));
            case "/fapig/zodiac/query":
                return zodiac(date(query.getOrDefault("keyword", "").split("-", 3)));
            case "/fapig/constellation/query":
                return constellation(query.getOrDefault("keyword", ""));
            case "/fapig/birthdayBook/query":
                return birthdayBook(date(query.getOrDefault("keyword", "").split("-", 3)));
            default:
                throw new IllegalArgumentException("no such query " + path);
        }
    }

    private static LocalDate date(String... yearMonthDay) {
        if (yearMonthDay.length != 3) {
            throw new IllegalArgumentException("date is not year-month-day");
        }
        return LocalDate.of(Integer.parseInt(yearMonthDay[0]), Integer.parseInt(yearMonthDay[1]),
                Integer.parseInt(yearMonthDay[2]));
    }

    private static Map<String, Object> birthEight(LocalDate date, int hour) {
        if (hour < 0 || hour > 23) {
            throw new IllegalArgumentException("hour out of range");
        }
        Solar solar = Solar.fromYmdHms(date.getYear(), date.getMonthValue(), date.getDayOfMonth(), hour, 0, 0);
        Lunar lunar = solar.getLunar();
        EightChar eight = lunar.getEightChar();
        String[] five = {eight.getYearWuXing(), eight.getMonthWuXing(), eight.getDayWuXing(), eight.getTimeWuXing()};
        String lose = "";
        for (String element : "金木水火土".split("")) {
            if (!String.join("", five).contains(element)) {
                lose += element;
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("year", String.valueOf(date.getYear()));
        result.put("month", String.valueOf(date.getMonthValue()));
        result.put("day", String.valueOf(date.getDayOfMonth()));
        result.put("ncWeek", "星期" + solar.getWeekInChinese());
        result.put("imonthCn", lunar.getMonthInChinese() + "月");
        result.put("iDayCn", lunar.getDayInChinese());
        result.put("gzYear", eight.getYear());
        result.put("gzMonth", eight.getMonth());
        result.put("gzDay", eight.getDay());
        result.put("animal", lunar.getYearShengXiao());
        result.put("astro", sign(date));
        result.put("eightAll", Map.of("eight", new String[] {eight.getYear(), eight.getMonth(), eight.getDay(), eight.getTime()},
                "shu", "日主" + eight.getDayGan() + "属" + five[2].charAt(0)));
        result.put("fiveAll", Map.of("five", five, "lose", lose));
        return result;
    }

    private static Map<String, Object> zodiac(LocalDate date) {
        Lunar lunar = Solar.fromYmd(date.getYear(), date.getMonthValue(), date.getDayOfMonth()).getLunar();
        String animal = lunar.getYearShengXiao();
        StringBuilder years = new StringBuilder();
        for (int year = lunar.getYear() - 48; year <= lunar.getYear() + 24; year += 12) {
            years.append(years.length() == 0 ? "" : "、").append(year);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("name", lunar.getYearZhi() + animal);
        result.put("years", years.toString());
        standIn(result, "属%s的%s（替代文字）", animal, "fw", "sc", "sz", "xyh", "ys", "sy", "xg", "yd", "qd");
        standIn(result, "属%s的%s（替代文字）<br>第二行（替代文字）", animal, "aq");
        return result;
    }

    private static Map<String, Object> constellation(String name) {
        String from = null;
        String to = null;
        boolean before = sign(LocalDate.of(1999, 12, 31)).equals(name);
        for (LocalDate day = LocalDate.of(2000, 1, 1); day.getYear() == 2000; day = day.plusDays(1)) {
            boolean in = sign(day).equals(name);
            from = in && !before ? monthDay(day) : from;
            to = before && !in ? monthDay(day.minusDays(1)) : to;
            before = in;
        }
        if (from == null) {
            throw new IllegalArgumentException("no such star sign " + name);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("name", name);
        result.put("range", from + "-" + to);
        standIn(result, "%s的%s（替代文字）", name, "zxtd", "sssx", "zggw", "yysx", "zdtz", "zgxx", "xyys", "jssw",
                "xyhm", "kyjs", "bx", "yd", "qd", "jbtz", "jttz", "xsfg", "gxmd", "zj");
        return result;
    }

    private static Map<String, Object> birthdayBook(LocalDate date) {
        String birthday = monthDay(date);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("birthday", birthday);
        result.put("title", birthday + "出生的人（替代文字）");
        standIn(result, "<p>%s出生的人的%s（替代文字）</p><p>第二段（替代文字）</p>", birthday, "nature", "love",
                "money", "business", "health", "lucky_num", "in_love", "friend");
        return result;
    }

    private static String sign(LocalDate date) {
        return Solar.fromYmd(date.getYear(), date.getMonthValue(), date.getDayOfMonth()).getXingZuo() + "座";
    }

    private static String monthDay(LocalDate date) {
        return date.getMonthValue() + "月" + date.getDayOfMonth() + "日";
    }

    /** Puts for each key the text that format makes of subject and the key. */
    private static void standIn(Map<String, Object> result, String format, String subject, String... keys) {
        for (String key : keys) {
            result.put(key, String.format(format, subject, key));
        }
    }
}
