/*
 * Shows a screen where the user picks a group. It sets up the toolbar with up navigation and puts
 * Variant.groupSelectionText above the list. A vertical RecyclerView with dividers is filled by
 * GroupTableRecyclerAdapter. The group that is active when the screen opens is read from
 * Global.groupName and passed to the adapter, which uses it to decide whether a new choice gets
 * saved.
 */
package de.teldaza.meinestadt

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GroupSelection : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: RecyclerView.Adapter<GroupTableRecyclerAdapter.ViewHolder>
    private var currentGroup = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.group_selection)
        Global.setCustombar(this, R.id.mainToolbar, getString(R.string.selectGroup), "", true)
        setSupportActionBar(findViewById<Toolbar>(R.id.mainToolbar))

        // Captured once on entry, so the adapter can compare a later tap against the group that
        // was active before.
        currentGroup = Global.groupName
        val explanation = findViewById<TextView>(R.id.explanation)
        explanation.text = Variant.groupSelectionText
        linearLayoutManager = LinearLayoutManager(this)
        recyclerView = findViewById(R.id.groupTable)
        recyclerView.layoutManager = linearLayoutManager
        adapter = GroupTableRecyclerAdapter(this, currentGroup)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
