/*
 * Sends a client message to the application server as JSON over an HTTP POST and parses the reply
 * into a server message. The login and password given by the setters are written into the
 * message's appVersion and compId fields just before each send. Any failure in serialising,
 * posting or parsing is logged and turned into a TagsException.
 */
package lanrerio.tags.bridge;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import lanrerio.tags.AppPaths;

class ServerConnector {

    private static Logger log = Logger.getLogger("lanrerio.tags");

    public ServerConnector() {

    }

    /**
     * Both start empty, so send works even if the setters were never called.
     */
    private String login = "";
    private String password = "";

    public void setLogin(String logn) {
        login = logn;
    }

    public void setPassword(String psw) {
        password = psw;
    }

    public lanrerio.tags.messages.ServerMessage send(lanrerio.tags.messages.ClientMessage message) {
        message.appVersion = login;
        message.compId = password;
        lanrerio.tags.messages.ServerMessage servMes = null;
        try {
            var jmes = lanrerio.tags.messages.MessageJson.toJson(message);
            var answer = post(AppPaths.appServerUrl(), jmes);
            servMes = lanrerio.tags.messages.MessageJson.fromJson(answer);
        } catch (Exception e) {
            log.info("Exception while connecting to server: " + e.getMessage());
            throw new TagsException("Can`t connect to server");
        }
        return servMes;
    }

    private String post(String address, String json) throws IOException {
        // A new client is made for each request and closed in finally, whether the request
        // succeeds or throws.
        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(address);

        try {
            httpPost.addHeader("content-type", "application/json; charset=utf-8");
            StringEntity entity = new StringEntity(json, "UTF-8");

            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            return EntityUtils.toString(response.getEntity());
        } finally {
            httpPost.releaseConnection();
            httpClient.close();
        }
    }
}
