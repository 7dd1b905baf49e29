// Stand-in for the GL filter group: a line of filters that passes the texture through them in
// order; an empty line gives back its input.
package project.android.imageprocessing.filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SingleLineGroupFilter extends BasicFilter {
    protected final List<BasicFilter> filters;
    private volatile float intensity = 1f;

    public SingleLineGroupFilter(List<BasicFilter> group) {
        filters = new CopyOnWriteArrayList<>(group);
    }

    public List<BasicFilter> getFilters() {
        return filters;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float value) {
        intensity = value;
    }

    @Override
    public int renderTexture(int inputTexture) {
        int texture = inputTexture;
        for (BasicFilter filter : filters) {
            texture = filter.renderTexture(texture);
        }
        return texture;
    }

    @Override
    public void destroy() {
        for (BasicFilter filter : filters) {
            filter.destroy();
        }
        super.destroy();
    }
}
