package tv.melnolia.android.util

import tv.melnolia.common.model.entity.Epg

/** One page of the EPG detail pager. */
class EpgDetailRVItem(val epg: Epg)
