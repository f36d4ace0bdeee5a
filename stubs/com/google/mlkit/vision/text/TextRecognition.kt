// Stand-in for ML Kit's text recogniser, which cannot run on a JVM. Put on the test class path in
// place of the real TextRecognition and TextRecognizer: the recogniser reads every photo as the
// text that a test's own call set in TextRecognition.text.
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage

interface TextRecognizer {
    fun process(image: InputImage): Task<Text>
}

object TextRecognition {
    var text = ""

    @JvmStatic
    fun getClient(options: TextRecognizerOptionsInterface): TextRecognizer = object : TextRecognizer {
        override fun process(image: InputImage): Task<Text> = Tasks.forResult(Text(text, emptyList<Any>()))
    }
}
