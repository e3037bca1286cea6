package vchat.common.entity.response;

import java.util.List;

/**
 * The editor's tools as the server lists them: categories of filters, each with its bundle file.
 */
public class EffectBean {

    private List<CateListBean> cateList;

    public List<CateListBean> getCateList() {
        return cateList;
    }

    public static class CateListBean {

        private List<ToolsBean> tools;

        public List<ToolsBean> getTools() {
            return tools;
        }

        public static class ToolsBean {
            private String name;
            private String icon;
            /** The bundle's URL; empty for the "no filter" entry. */
            private String bundle;
            /** The bundle's file name in the cache. */
            private String bundleName;
            /** When the bundle last changed, in seconds. */
            private long updateTime;

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getBundle() {
                return bundle;
            }

            public void setBundle(String bundle) {
                this.bundle = bundle;
            }

            public String getBundleName() {
                return bundleName;
            }

            public long getUpdateTime() {
                return updateTime;
            }
        }
    }
}
