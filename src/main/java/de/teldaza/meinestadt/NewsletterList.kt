/*
 * Lists the current group's newsletters, rebuilt on every resume. showNewsletters walks the
 * sections in order, then each section's sources, then each source's newsletters. It adds a
 * SourceNewsletter of section index, source id, url index and newsletter index for each newsletter
 * whose url key is not in hiddenSources. newsletterItems is the list the adapter holds, so it is
 * refilled in place.
 */
package de.teldaza.meinestadt

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The newsletter screen: the newsletters of the group's visible sources.
 */
class NewsletterList : AppCompatActivity() {

    lateinit var adapter: RecyclerView.Adapter<NewsletterTableRecyclerAdapter.ViewHolder>
    private lateinit var recyclerView: RecyclerView

    var newsletterItems: ArrayList<SourceNewsletter> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.newsletter_list)
        Global.setCustombar(this, R.id.mainToolbar, "Newsletter")

        recyclerView = findViewById(R.id.newsletterTable)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = NewsletterTableRecyclerAdapter(newsletterItems, this)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    override fun onResume() {
        super.onResume()
        Global.setTabNavigation(this, R.id.nav_newsletter)
        supportActionBar!!.subtitle = Global.group!!.title
        // Rebuilding on every resume picks up read states and hidden sources changed on other
        // screens.
        showNewsletters()
    }

    /**
     * One row per newsletter whose source url is not hidden, as numberUnreadNewsletters counts them.
     */
    fun showNewsletters() {
        val group = Global.group!!
        newsletterItems.clear()
        for ((sectionIndex, block) in group.sections.withIndex()) {
            for (id in block.sources) {
                val source = group.sources[id]!!
                for ((index, newsletter) in source.newsletters.withIndex()) {
                    // Hiding applies per url of a source: the key of the url the newsletter came
                    // from is checked, not the source as a whole.
                    if (!group.hiddenSources.contains(source.urls[newsletter.urlIndex].key))
                        // index is the newsletter's position in source.newsletters, which the
                        // adapter uses to find it again.
                        newsletterItems.add(SourceNewsletter(sectionIndex, id, newsletter.urlIndex, index))
                }
            }
        }
        adapter.notifyDataSetChanged()
    }
}
