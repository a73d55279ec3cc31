// STAND-IN: ViewPagerIndicator's icon pager adapter contract under its obfuscated name.
package com.viewpagerindicator;

public interface c {

    int getIconResId(int index);

    int getCount();
}
