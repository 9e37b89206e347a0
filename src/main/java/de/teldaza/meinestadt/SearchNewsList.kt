/*
 * Shows every message of Global.group as a list of URLs, newest first, and narrows it as the user
 * types. The list newsItems is one shared instance used by the adapter and by the swipe callback,
 * so each rebuild clears and refills it and then calls notifyDataSetChanged. A swipe flips the
 * read state of one message. Global.newsSearchActive is set on creation and cleared on navigating
 * up.
 */
package de.teldaza.meinestadt

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SearchNewsList: AppCompatActivity() {

	lateinit var adapter: RecyclerView.Adapter<NewsTableRecyclerAdapter.ViewHolder>
	lateinit var activity: AppCompatActivity
	private lateinit var recyclerView: RecyclerView
	private lateinit var linearLayoutManager: LinearLayoutManager

	/**
	 * Holds message URLs, which are the keys of Global.group!!.messages; keep this instance rather
	 * than reassigning it, because the adapter and the swipe callback hold references to it.
	 */
	var newsItems: ArrayList<String> = arrayListOf()
	/**
	 * No-op callback; this screen ignores screen updates from the adapter.
	 */
	val updateScreen : (Int,Int) -> Unit = { _, _ -> }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.search_news_list)
		activity = this
		Global.newsSearchActive = true
		Global.setCustombar(this, R.id.mainToolbar, "Suche in Nachrichten", "", true)

		// Toolbar
		val myToolbar = findViewById<Toolbar>(R.id.mainToolbar)
		setSupportActionBar(myToolbar)

		linearLayoutManager = LinearLayoutManager(this)
		recyclerView = findViewById(R.id.newsTable)
		recyclerView.layoutManager = linearLayoutManager
		adapter = NewsTableRecyclerAdapter(newsItems, activity, updateScreen)
		recyclerView.adapter = adapter
		recyclerView.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))

		// swipe to read/unread item
		val swipeHandler = object : SwipeToReadCallback(this, newsItems) {
			override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
				// The row position indexes newsItems to get the URL, which then keys the message
				// map.
				val url = Global.group!!.messages[newsItems[viewHolder.adapterPosition]]!!.url
				Global.group!!.setReadStatus(
					arrayOf(url),
					!Global.group!!.messages[url]!!.read,
					Global.selectedSection >= 0)
				// Redraws all rows so the changed read state shows at once.
				adapter.notifyDataSetChanged()
			}
		}
		val itemTouchHelper = ItemTouchHelper(swipeHandler)
		itemTouchHelper.attachToRecyclerView(recyclerView)

		//--- set news list
		newsItems.clear()
		for (message in Global.group!!.messages.values) newsItems.add(message.url)
		if (newsItems.size>1)
			// Puts a message with a later date before one with an earlier date; lists of zero or
			// one item are left as they are.
			newsItems.sortByDescending { Global.group!!.messages[it]!!.date }

		//--- define search view
		val searchView = findViewById<SearchView>(R.id.searchView)
		searchView.setIconifiedByDefault(false)
		searchView.requestFocus()
		searchView.queryHint = "Suchtext eingeben"
		searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
			override fun onQueryTextSubmit(query: String): Boolean {
				// Returning false leaves submit to the SearchView's default handling, because the
				// list is already filtered as the text changes.
				return false
			}

			override fun onQueryTextChange(newText: String): Boolean {
				newsItems.clear()
				// An empty query matches every message; otherwise the title or description must
				// contain the text ignoring case, so "rat" matches "Rathaus".
				val foundMessages = Global.group!!.messages.values.filter { newText == "" || it.description.contains(newText, true) || it.title.contains(newText, true) }
				for (message in foundMessages) newsItems.add(message.url)
				if (newsItems.size>1)
					newsItems.sortByDescending { Global.group!!.messages[it]!!.date }
				adapter.notifyDataSetChanged()
				return false
			}
		})
	}

	override fun onSupportNavigateUp(): Boolean {
		Global.newsSearchActive = false
		onBackPressed()
		return true
	}
}
