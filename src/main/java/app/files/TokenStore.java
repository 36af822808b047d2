/*
 * Interface exposing a token, id and status, plus length and validity queries on b_2.
 */
package app.files;

import com.bykv.vk.openvk.shy.shy.shy.vve.b_2;

public interface TokenStore {

    long readLength(b_2 b);

    void onNotify();

    String getToken();

    void setToken(String str);

    boolean isValidFor(b_2 b);

    String getId();

    String getStatus();

}
