/*
 * Shows each MusicItem of the list as one row with its picture, title, performer and duration.
 * Tapping a row whose slot in MusicPlayerService.musics is not the 7777 marker stores that row as
 * the shared MusicPlayerService.index and opens the player through MusicFrag.display.
 */
package uz.thunder.engsaraqoshiqlaroktabr2019

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_music.view.*

class MusicAdapter(val fragmentManager: FragmentManager, val context: Context, val list: ArrayList<MusicItem>) :
        RecyclerView.Adapter<MusicAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * attachToRoot is false because RecyclerView adds the row itself, while parent still
         * supplies the row's layout params.
         */
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.ivItemMusician.setImageResource(item.image)
        holder.itemView.tvItemMusic.text = item.name
        holder.itemView.tvItemMusician.text = item.musician
        holder.itemView.tvItemTime.text = item.time

        // The listener keeps the position the row was bound with, and list and musics are read at
        // that same index, so the two must stay aligned.
        holder.itemView.setOnClickListener {
            // blank rows (7777 in musics) hold no track
            if (MusicPlayerService.musics[position] != 7777) {
                MusicPlayerService.index = position
                // any id but 10 makes the player start the song
                MusicFrag.display(fragmentManager, position)
            }
        }
    }
}
