/*
 * Renders the delete prompt's body text, splicing the held student's name into a fixed sentence;
 * nothing is changed by this part.
 */
package com.eltenor.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.eltenor.app.data.local.entity.FreeStudentEntity

internal class DeleteStudentMessage(
    private val st: FreeStudentEntity
) {
    @Composable
    operator fun invoke() {
        Text(text = "آیا مایل به حذف «" + st.name + "» هستید؟ این عمل قابل بازگشت نیست. اگر فقط نمی\u200cخواهید در لیست باشد، از آرشیو استفاده کنید.")
    }
}
