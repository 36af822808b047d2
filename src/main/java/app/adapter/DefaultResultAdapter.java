/*
 * Concrete adapter that adds only a public no-argument constructor to BaseResultAdapter.
 */
package app.adapter;

class DefaultResultAdapter extends BaseResultAdapter {
    public DefaultResultAdapter() {
    }
}
