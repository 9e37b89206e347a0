/*
 * Shows a help page. The title and the page address come from the help_title and help_file intent
 * extras, and the page is loaded into a WebView. The toolbar's up button acts like back.
 */
package de.teldaza.meinestadt

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class HelpText : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.help_text)
        val title = intent.getStringExtra("help_title")
        val helpfile = intent.getStringExtra("help_file")
        val helpTitle: TextView = findViewById(R.id.helpTitle)
        helpTitle.text = title
        val helpText : WebView = findViewById(R.id.helptext)
        helpText.loadUrl(helpfile.toString())
        Global.setCustombar(this, R.id.mainToolbar, "", "", true)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
