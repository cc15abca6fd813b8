/*
 * STAND-IN for the two outside services the app asks to count a meal: the recognition service,
 * which describes the dish on a photo, and the calculation service, which counts a described dish.
 * They cannot be had here and no served package recognises food, so this small HTTP server does
 * their work crudely: it decodes the JPEG, takes the dish of a small table whose colour is nearest to
 * the photo's average colour, sizes the portion by how much of the photo is not white, and counts
 * from the table's values per 100 g. A dish with variants comes with a question and its options;
 * a recount uses the picked option, or a dish named in a typed answer.
 *
 *   POST /recognize?lang=ru   body: JPEG          -> {"description": "borscht 320 g"}
 *   POST /calculate           form: description, choice, lang -> the dish's figures (MealStore's names)
 *   errors                    4xx with {"error": "..."}
 *
 * Run: java stubs/FoodServices.java [port]   (default 8750, the app's service_url)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

public final class FoodServices {
    private static final String[] LANGS = {"ru", "en", "es", "de"};

    /** A dish: its names by LANGS, colour, per 100 g kcal, protein, fat, carbs, health score, variants. */
    private record Food(String key, String[] names, int rgb, double kcal, double protein, double fat, double carbs,
                        int health, String[] question, Variant... variants) {}

    /** A variant: its option text by LANGS and the kcal and fat it adds per 100 g. */
    private record Variant(String[] names, double kcal, double fat) {}

    private static final Food[] FOODS = {
        new Food("borscht", new String[] {"Борщ", "Borscht", "Borsch", "Borschtsch"}, 0xB0302A, 50, 2.5, 2, 6, 7,
            new String[] {"Со сметаной?", "With sour cream?", "¿Con nata agria?", "Mit Schmand?"},
            new Variant(new String[] {"Со сметаной", "With sour cream", "Con nata agria", "Mit Schmand"}, 25, 2.5),
            new Variant(new String[] {"Без сметаны", "No sour cream", "Sin nata agria", "Ohne Schmand"}, 0, 0)),
        new Food("salad", new String[] {"Салат", "Salad", "Ensalada", "Salat"}, 0x4CAF50, 30, 1.5, 1, 4, 9, null),
        new Food("omelette", new String[] {"Омлет", "Omelette", "Tortilla", "Omelett"}, 0xF2C94C, 150, 10, 11, 2, 6, null),
        new Food("buckwheat", new String[] {"Гречка", "Buckwheat", "Alforfón", "Buchweizen"}, 0x7B5230, 110, 4, 1, 21, 8,
            null),
    };

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/recognize", ex -> answer(ex, () -> recognize(ex)));
        server.createContext("/calculate", ex -> answer(ex, () -> calculate(ex)));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8750);
        System.out.println("Food services stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static String recognize(HttpExchange ex) throws IOException {
        byte[] photo = ex.getRequestBody().readAllBytes();
        if (photo.length == 0) throw new IllegalArgumentException("empty photo");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo));
        if (image == null) throw new IllegalArgumentException("unreadable photo");
        long r = 0, g = 0, b = 0, food = 0, n = (long) image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getRGB(x, y), pr = p >> 16 & 255, pg = p >> 8 & 255, pb = p & 255;
                if (pr > 235 && pg > 235 && pb > 235) continue;
                r += pr; g += pg; b += pb; food++;
            }
        }
        if (food == 0) throw new IllegalArgumentException("no food in the photo");
        Food best = FOODS[0];
        double bestDistance = Double.MAX_VALUE;
        for (Food f : FOODS) {
            double d = Math.pow(r / food - (f.rgb >> 16 & 255), 2) + Math.pow(g / food - (f.rgb >> 8 & 255), 2)
                + Math.pow(b / food - (f.rgb & 255), 2);
            if (d < bestDistance) { bestDistance = d; best = f; }
        }
        long grams = Math.round(100 + 400.0 * food / n);
        return "{\"description\":" + quote(best.key + " " + grams + " g") + "}";
    }

    private static String calculate(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String[] words = form.getOrDefault("description", "").split(" ");
        Food food = find(words[0]);
        if (food == null || words.length < 2) throw new IllegalArgumentException("unknown dish");
        int grams = Integer.parseInt(words[1]);
        String choice = form.getOrDefault("choice", "").trim();
        int lang = Math.max(0, Arrays.asList(LANGS).indexOf(form.get("lang")));
        Variant variant = food.variants.length > 0 ? food.variants[0] : null;
        if (!choice.isEmpty()) {
            Variant picked = null;
            for (Variant v : food.variants) for (String name : v.names) if (name.equalsIgnoreCase(choice)) picked = v;
            if (picked != null) variant = picked;
            else {
                food = find(choice);
                if (food == null) throw new IllegalArgumentException("unknown dish: " + choice);
                variant = food.variants.length > 0 ? food.variants[0] : null;
            }
        }
        double kcal = food.kcal + (variant == null ? 0 : variant.kcal), fat = food.fat + (variant == null ? 0 : variant.fat);
        StringBuilder options = new StringBuilder();
        for (Variant v : food.variants) options.append(options.length() == 0 ? "" : ",").append(quote(v.names[lang]));
        return "{\"dish\":" + quote(food.names[lang]) + ",\"weight_g\":" + grams
            + ",\"kcal\":" + Math.round(kcal * grams / 100) + ",\"protein_g\":" + grams(food.protein, grams)
            + ",\"fat_g\":" + grams(fat, grams) + ",\"carbs_g\":" + grams(food.carbs, grams)
            + ",\"health_score\":" + food.health + ",\"details\":" + quote(food.key + " " + grams + " g")
            + ",\"question\":" + quote(food.question == null ? "" : food.question[lang])
            + ",\"options\":[" + options + "]}";
    }

    /** The dish whose key or name, in any language, the text holds. */
    private static Food find(String text) {
        String t = text.toLowerCase(Locale.ROOT);
        for (Food f : FOODS) {
            if (t.contains(f.key)) return f;
            for (String name : f.names) if (t.contains(name.toLowerCase(Locale.ROOT))) return f;
        }
        return null;
    }

    private static double grams(double per100, int grams) {
        return Math.round(per100 * grams / 10.0) / 10.0;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private interface Work { String run() throws IOException; }

    private static void answer(HttpExchange ex, Work work) throws IOException {
        int status = 200;
        String body;
        try {
            body = work.run();
        } catch (RuntimeException e) {
            status = e instanceof IllegalArgumentException ? 422 : 400;
            body = "{\"error\":" + quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
