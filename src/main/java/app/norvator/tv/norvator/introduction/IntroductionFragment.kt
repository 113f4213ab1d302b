package app.norvator.tv.norvator.introduction

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.norvator.tv.norvator.model.Introduction
import nl.wellaria.vlaanderen.R

/**
 * One page of the onboarding tutorial: its picture, title and text. Without an introduction in
 * the arguments (the closing page past the last one) the page stays empty.
 */
class IntroductionFragment : Fragment(R.layout.introduction_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val introduction = arguments?.getSerializable("extra_introduction") as? Introduction ?: return
        if (introduction.background != 0) {
            view.findViewById<ImageView>(R.id.intro_image)!!.setImageResource(introduction.background)
        }
        view.findViewById<TextView>(R.id.intro_title)!!.text = introduction.title
        view.findViewById<TextView>(R.id.intro_description)!!.text = introduction.text
    }
}
