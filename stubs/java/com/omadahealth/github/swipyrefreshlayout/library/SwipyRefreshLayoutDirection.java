// Stand-in for SwipyRefreshLayout's direction (library not served here): which pulls may refresh.
package com.omadahealth.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
