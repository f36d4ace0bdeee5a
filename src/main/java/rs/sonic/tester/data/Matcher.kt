/*
 * Ranks drive files by how many query tokens (alphanumeric runs of three or more characters,
 * lowercased) appear in their normalized names, dropping files that match none.
 */
package rs.sonic.tester.data

import java.util.Locale

object Matcher {

    private fun normalize(s: String): String =
        s.lowercase(Locale.ROOT).replace("[^a-z0-9]".toRegex(), "")

    private fun tokenize(query: String): List<String> =
        Regex("[A-Za-z0-9]+").findAll(query)
            .map { it.value }
            .filter { it.length >= 3 }
            .toList()

    fun search(files: List<DriveFile>, query: String): List<DriveFile> {
        if (query.isBlank()) return files

        val tokens = tokenize(query).map(::normalize)
        // A query made only of short tokens, like "tv 4", matches nothing.
        if (tokens.isEmpty()) return emptyList()

        // bodujemo koliko tokena se pojavljuje u imenu fajla
        return files
            .map { file ->
                val name = normalize(file.name)
                // For the query "vox 32d", the name VOX-32D707-17MB55.jpg normalizes to
                // vox32d70717mb55jpg and scores 2.
                val score = tokens.count { t -> name.contains(t) }
                file to score
            }
            .filter { it.second > 0 } // barem jedan token se poklapa
            .sortedByDescending { it.second }
            .map { it.first }
    }
}
