package vchat.common.widget;

import androidx.fragment.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * A pager adapter of fragment pages; getPage gives a page's fragment once the pager has made it.
 */
public class FragmentPagerAdapterCompat extends FragmentPagerItemAdapter {

    public FragmentPagerAdapterCompat(FragmentManager fragmentManager, FragmentPagerItems pages) {
        super(fragmentManager, pages);
    }
}
