/*
 * Binds one Character to a list row: name, status, species and origin name as text, a coloured dot
 * beside status and species, and a circular image. The view lookups happen once per holder, while
 * bind runs again each time the holder is reused for another row, so each call must reset anything
 * a previous character set. The status dot colour comes from a prefix of the lower-cased status
 * and the species dot colour from a prefix of the lower-cased species. Glide loads the image
 * asynchronously.
 */
package com.torviVo.android.rickAndMorty.features.characters.list

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.models.Character
import java.util.Locale

class CharacterItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    /**
     * Looked up once here so that bind, called on every reuse, does not repeat the findViewById
     * searches.
     */
    private val name = v.findViewById<TextView>(R.id.characterItemVhName)
    private val status = v.findViewById<TextView>(R.id.characterItemVhStatus)
    private val species = v.findViewById<TextView>(R.id.characterItemVhSpecies)
    private val world = v.findViewById<TextView>(R.id.characterItemVhWorld)
    private val image = v.findViewById<ImageView>(R.id.characterItemVhImage)

    /**
     * Species must be non-null, because each species branch uses !!. A null status shows no
     * status dot.
     */
    fun bind(character: Character) {
        name.text = character.name
        status.text = character.status
        species.text = character.species
        // A missing origin sets null, which leaves the world text empty.
        world.text = character.origin?.name

        // Holders are recycled, so the elvis branch clears the dot when status is null; otherwise
        // the previous character's dot would stay.
        character.status?.let { txt ->
            val dotDrawable: Drawable? = ContextCompat.getDrawable(itemView.context, R.drawable.dot)
            // Wrapping lets DrawableCompat apply a tint on every API level.
            val wrappedDrawable = DrawableCompat.wrap(dotDrawable!!)
            when {
                // Case is ignored by lower-casing: "Dead" becomes "dead" and is red, "Alive" is
                // green, and any other status such as "unknown" is white.
                txt.lowercase(Locale.getDefault()).startsWith("dead") ->
                    DrawableCompat.setTint(
                        wrappedDrawable,
                        Color.RED
                    )
                txt.lowercase(Locale.getDefault()).startsWith("alive") ->
                    DrawableCompat.setTint(
                        wrappedDrawable,
                        Color.GREEN
                    )
                else ->
                    DrawableCompat.setTint(
                        wrappedDrawable,
                        Color.WHITE
                    )

            }
            DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_OVER)
            // The tinted dot goes left of the status text at its intrinsic size.
            status.setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable, null, null, null)
        } ?: status.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        // The species dot is fetched again rather than reusing the status dot's drawable, and is
        // tinted by species.
        val dotDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.dot)
        val wrappedDrawable = DrawableCompat.wrap(dotDrawable!!)
            .apply {
                when {
                    // Order matters: "humanoid" also starts with "human", so it is tested first;
                    // "Humanoid" lower-cases to "humanoid" and gets blueish, while "Human" falls
                    // to the next branch and gets yellow.
                    character.species!!.lowercase(Locale.getDefault()).startsWith("humanoid") ->
                        DrawableCompat.setTint(
                            this,
                            ContextCompat.getColor(itemView.context, R.color.blueish)
                        )
                    character.species!!.lowercase(Locale.getDefault()).startsWith("human") ->
                        DrawableCompat.setTint(
                            this,
                            Color.YELLOW
                        )
                    character.species!!.lowercase(Locale.getDefault()).startsWith("cronenberg") ->
                        DrawableCompat.setTint(
                            this,
                            ContextCompat.getColor(itemView.context, R.color.light_pink)
                        )
                    character.species!!.lowercase(Locale.getDefault()).startsWith("robot") ->
                        DrawableCompat.setTint(
                            this,
                            ContextCompat.getColor(itemView.context, R.color.light_blue)
                        )
                    character.species!!.lowercase(Locale.getDefault()).startsWith("alien") ->
                        DrawableCompat.setTint(
                            this,
                            ContextCompat.getColor(itemView.context, R.color.colorPrimary)
                        )
                    character.species!!.lowercase(Locale.getDefault()).startsWith("animal") ->
                        DrawableCompat.setTint(
                            this,
                            ContextCompat.getColor(itemView.context, R.color.light_brown)
                        )
                    character.species!!.lowercase(Locale.getDefault()).startsWith("disease") ->
                        DrawableCompat.setTint(
                            this,
                            Color.RED
                        )
                    // Prefix match, so a species such as "Mythological Creature" takes the accent
                    // colour.
                    character.species!!.lowercase(Locale.getDefault()).startsWith("mytholog") ->
                        DrawableCompat.setTint(
                            this,
                            ContextCompat.getColor(itemView.context, R.color.colorAccent)
                        )
                    character.species!!.lowercase(Locale.getDefault()).startsWith("parasite") ->
                        DrawableCompat.setTint(
                            this,
                            ContextCompat.getColor(itemView.context, R.color.dark_red)
                        )
                    character.species!!.lowercase(Locale.getDefault()).startsWith("poopybutthole") ->
                        DrawableCompat.setTint(
                            this,
                            ContextCompat.getColor(itemView.context, R.color.brown)
                        )
                    else ->
                        DrawableCompat.setTint(
                            this,
                            Color.WHITE
                        )
                }
            }
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_OVER)
        // Unlike the status dot, the species dot is set on every bind, so a recycled row never
        // keeps an old one.
        species.setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable, null, null, null)

        // Loading is asynchronous; the placeholder shows until the image arrives, and the result
        // is cropped to a circle before it is shown.
        Glide.with(itemView.context)
            .load(character.image)
            .circleCrop()
            .placeholder(
                ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.placeholder
                )
            )
            .into(image)
    }
}
