package lanrerio.tags.bridge;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import lanrerio.tags.AppPaths2;

class ServerConnector {

    private static Logger log = Logger.getLogger("lanrerio.tags");

    public ServerConnector() {

    }

    private String appVersion = "";
    private String compId = "";

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public lanrerio.tags.messages.ServerMessage send(lanrerio.tags.messages.ClientMessage message) {
        message.appVersion = appVersion;
        message.compId = compId;
        lanrerio.tags.messages.ServerMessage servMes = null;
        try {
            var jmes = lanrerio.tags.messages.MessageJson.toJson2(message);
            var answer = post(AppPaths2.appServerUrl(), jmes);
            servMes = lanrerio.tags.messages.MessageJson.fromJson2(answer);
        } catch (Exception e) {
            log.info("Exception while connecting to server: " + e.getMessage());
            throw new TagsException("Can`t connect to server");
        }
        return servMes;
    }

    private String post(String address, String json) throws IOException {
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
