/*
 * Hosts the live screen's Compose UI inside a layout inflated by the base fragment and backed by
 * the presenter's view model. onCreateView puts the composable tree into the binding's
 * ComposeView, and the composables below read view-model flows: a channel list, a grid of radio
 * rows, and a top bar with a search field. User input goes back out through helper calls
 * (onSearchQueryChanged, onSearchIconClicked), and the view model's state drives what is shown
 * again. Scroll and grid-width changes are applied in LaunchedEffect blocks keyed on the values
 * that trigger them.
 */
package tv.melnolia.android.ui.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.CoroutineScope
import nucleus5.factory.RequiresPresenter
import tv.melnolia.android.R
import tv.melnolia.android.databinding.FragmentLiveBinding
import tv.melnolia.android.theme.AppTheme
import tv.melnolia.android.ui.base.BaseFragment
import tv.melnolia.common.model.entity.Channel

/**
 * Names LivePresenter as the presenter type; every composable here reads state through
 * presenter.viewModel, so the presenter must exist by the time the first composition runs.
 */
@RequiresPresenter(LivePresenter::class)
class LiveFragment : BaseFragment<LivePresenter, FragmentLiveBinding>() {

    /**
     * No code in this class assigns this, so reading it before something else sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var coroutineScope: CoroutineScope
    /**
     * ChannelList takes a parameter with this same name, so inside ChannelList listState means the
     * parameter, not this field.
     */
    lateinit var listState: LazyListState

    /**
     * Screen name the base fragment uses for Firebase screen tracking.
     */
    override val FIREBASE_SCREEN_NAME = "live"

    /**
     * Layout the base fragment inflates; its binding supplies root and composeView below.
     */
    override fun onCreateLayout(): Int {
        return R.layout.fragment_live
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before binding is read on the next lines.
        super.onCreateView(inflater, container, savedInstanceState)

        val root = binding.root
        val composeView = binding.composeView
        // Ties the composition to the fragment's view lifecycle, so a view destroyed on the back
        // stack drops its composition, and the next onCreateView builds a new one.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        composeView.setContent {
            AppTheme {
                LiveFragmentContent(this, composeView)
            }
        }

        // Returns the whole inflated layout, not just the ComposeView.
        return root
    }


    /**
     * openedChannel shows null until its first emission; items is collected with lifecycle
     * awareness and pauses below STARTED, while the other flows keep collecting as long as this
     * stays composed.
     */
    @Composable
    fun ChannelList(contentPadding: PaddingValues, isLoading: Boolean, listState: LazyListState) {
        val openedChannel by presenter.viewModel.openedChannel.collectAsState(initial = null)
        val items by presenter.viewModel.items.collectAsStateWithLifecycle()
        val isAppUnlocked by presenter.viewModel.isAppUnlocked().collectAsState()
        val scrollToPosition by presenter.viewModel.scrollToPosition.collectAsState()
        // The effect restarts only when scrollToPosition changes; emitting the same position twice
        // launches nothing new.
        LaunchedEffect(scrollToPosition) {
            channelListEffect(listState, scrollToPosition)
        }
        // Horizontal margins come from resources, and the vertical inset comes from the caller's
        // content padding so the rows clear the bars.
        LazyColumn(
            modifier = Modifier.padding(
                start = dimensionResource(R.dimen.margin_generic),
                top = contentPadding.calculateTopPadding(),
                end = dimensionResource(R.dimen.margin_generic),
                bottom = contentPadding.calculateBottomPadding()
            ),
            state = listState
        ) {
            // this@LiveFragment passes the fragment itself, not the LazyListScope receiver.
            channelListItems(
                isLoading,
                items,
                this@LiveFragment,
                openedChannel,
                isAppUnlocked,
                listState
            )
        }
    }

    @Composable
    fun RadioList(contentPadding: PaddingValues, isLoading: Boolean) {
        // Passed unchanged to radioListItems as the count argument.
        val itemsCount = -1
        // Starts at 1 and survives recomposition, but goes back to 1 whenever RadioList leaves the
        // composition.
        val radioItemsPerRow = remember { mutableStateOf(1) }
        val rows by presenter.viewModel.itemsRadio.collectAsState()
        val openedChannel by presenter.viewModel.openedChannel.collectAsState(null)
        val configuration = LocalConfiguration.current
        // Keyed on the configuration, so a rotation or other configuration change runs
        // radioListEffect again to update radioItemsPerRow.
        LaunchedEffect(configuration) {
            radioListEffect(configuration, radioItemsPerRow)
        }
        // A value of 1 gives 3 columns and any other value gives 5; for example, 2 also yields 5.
        LazyVerticalGrid(
            columns = GridCells.Fixed(
                if (radioItemsPerRow.value == 1)
                    3
                else
                    5
            ),
            modifier = Modifier.padding(
                horizontal = dimensionResource(R.dimen.margin_generic),
                vertical = contentPadding.calculateTopPadding()
            ),
            contentPadding = PaddingValues(
                start = 12.dp,
                top = 16.dp,
                end = 12.dp,
                bottom = 16.dp
            )
        ) {
            radioListItems(isLoading, rows, itemsCount, this@LiveFragment, openedChannel)
        }
    }

    @Composable
    fun TopBar(behavior: TopAppBarScrollBehavior) {
        val query by presenter.viewModel.query.collectAsState()
        // The title is left empty and the search row lives in actions, filling the bar's width.
        TopAppBar(title = {
        },
            actions =
            {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .height(50.dp)
                        .padding(horizontal = dimensionResource(R.dimen.margin_generic), vertical = 0.dp)
                        .background(colorResource(R.color.colorWindowBackground))
                        .fillMaxWidth()
                ) {
                    // Each keystroke goes straight to onSearchQueryChanged, and the field only shows
                    // text once the view model's query flow emits it back.
                    SearchBar(query = query) {
                        // The presenter is handed over together with the new text.
                        onSearchQueryChanged(presenter, it)
                    }
                }
            }, colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = colorResource(R.color.colorWindowBackground)
            ),
            scrollBehavior = behavior
        )
    }

    /**
     * One shape is shared by background and border so their corners match; because border comes
     * after padding, it is drawn inset horizontally by margin_half_generic from the background.
     */
    @Composable
    private fun SearchBar(query: String, onValueChanged: (String) -> Unit) {
        val shape = RoundedCornerShape(dimensionResource(R.dimen.margin_double_generic))
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .background(
                    colorResource(R.color.colorSearchBackground),
                    shape = shape
                )
                .padding(horizontal = dimensionResource(R.dimen.margin_half_generic), vertical = 0.dp)
                .fillMaxSize()
                .border(1.dp, colorResource(R.color.colorAccent6), shape = shape)
        ) {
            SearchField(query = query, onValueChanged)
        }
    }

    @Composable
    private fun SearchField(query: String, onValueChanged: (String) -> Unit) {
        // A controlled field whose value is whatever query holds; the trailing icon depends only
        // on whether query is empty, and tapping it always calls onSearchIconClicked, whichever
        // icon is shown.
        TextField(
            modifier = Modifier.fillMaxSize(),
            value = query,
            onValueChange = onValueChanged,
            textStyle = TextStyle(
                color = Color.White
            ),
            placeholder = {
                Text(text = stringResource(R.string.search))
            },
            singleLine = true,
            colors = TextFieldDefaults.textFieldColors(
                textColor = Color.White,
                disabledTextColor = Color.Transparent,
                containerColor = Color.Transparent,
                cursorColor = colorResource(R.color.colorAccent),
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
            ),
            trailingIcon = {
                SearchButton(
                    isEmpty = query.isEmpty(),
                    modifier = Modifier.clickable { onSearchIconClicked(this@LiveFragment) })
            }
        )
    }

    /**
     * An empty query shows ic_search and any other text shows ic_search_delete, both tinted gray;
     * the empty contentDescription gives the image no spoken label.
     */
    @Composable
    private fun SearchButton(isEmpty: Boolean, modifier: Modifier) {
        Image(
            painter = painterResource(
                if (isEmpty) R.drawable.ic_search else R.drawable.ic_search_delete
            ),
            contentDescription = "",
            modifier = modifier,
            contentScale = ContentScale.FillBounds,
            colorFilter = ColorFilter.tint(color = colorResource(R.color.icon_button_gray))
        )
    }

}
