package uz.thunder.engsaraqoshiqlaroktabr2019

// one row of the song list
data class MusicItem(val name: String, val musician: String, val time: String, val image: Int)
