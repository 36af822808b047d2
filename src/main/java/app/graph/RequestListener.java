/*
 * Single-method callback that receives a GraphRequest through onCompleted.
 */
package app.graph;

import com.facebook.GraphRequest;

public interface RequestListener {

    void onCompleted(GraphRequest request);

}
