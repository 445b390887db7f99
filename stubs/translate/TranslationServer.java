/*
 * Stand-in for the online translation service the hex editor's "Eng->Rus" / "Rus->Eng" commands call at
 * http://translate.example/t/?v=1|2&t=words+joined+by+plus. It is a plain HTTP server on this machine that
 * translates word by word from a short built-in list (unknown words stay as they are). The MIDlet reaches it
 * as an HTTP proxy: start the MIDlet's JVM with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
 * v=2 is English to Russian, v=1 Russian to English; Russian is written in the MIDlet's Latin transliteration
 * both ways. The reply is one character the MIDlet drops, then the translation.
 */
package translate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

public final class TranslationServer {

    private static final String[] WORDS = { "hello", "privet", "world", "mir", "house", "dom", "cat", "kot",
            "water", "voda", "yes", "da", "no", "net", "good", "khorosho", "book", "kniga", "friend", "drug" };

    private TranslationServer() {
    }

    /** java translate.TranslationServer [port]: serves until killed (port 8089 by default). */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    /** Serves on the port (0 picks a free one) from a background thread; the socket tells the port. */
    public static ServerSocket start(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port);
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        // close() does not wait for a thread in accept(): a client may still get in
                        // just after it, so a socket accepted once the server is closed is dropped.
                        Socket client = server.accept();
                        if (server.isClosed()) {
                            client.close();
                        } else {
                            answer(client);
                        }
                    } catch (IOException e) {
                        // closed, or one bad request: go on while the socket is open
                    }
                }
            }
        });
        acceptor.setDaemon(port == 0);
        acceptor.start();
        return server;
    }

    private static void answer(Socket client) throws IOException {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            String request = in.readLine();
            for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine()) {
                // headers are not needed
            }
            String query = request.split(" ")[1];
            query = query.substring(query.indexOf('?') + 1);
            boolean toEnglish = false;
            String text = "";
            for (String param : query.split("&")) {
                if (param.startsWith("v=")) {
                    toEnglish = param.equals("v=1");
                } else if (param.startsWith("t=")) {
                    text = URLDecoder.decode(param.substring(2), "UTF-8");
                }
            }
            StringBuilder reply = new StringBuilder("\n");
            String[] words = text.split(" ");
            for (int i = 0; i < words.length; i++) {
                reply.append(i > 0 ? " " : "").append(translate(words[i], toEnglish ? 1 : 0));
            }
            byte[] body = reply.toString().getBytes("UTF-8");
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(body);
            out.flush();
        } finally {
            client.close();
        }
    }

    /** from = 0 looks the word up among the English ones, 1 among the Russian ones. */
    private static String translate(String word, int from) {
        for (int i = from; i < WORDS.length; i += 2) {
            if (WORDS[i].equalsIgnoreCase(word)) {
                return WORDS[i + 1 - 2 * from];
            }
        }
        return word;
    }
}
