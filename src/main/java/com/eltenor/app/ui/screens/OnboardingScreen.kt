/*
 * Builds the one-page welcome screen that introduces the app and its attendance-marking images,
 * then hands control back through a single callback. It reads the current theme from composition
 * and uses the animation list from AttendanceAnims twice: once to pick the default preview and
 * once to list the rest. The entry at index 4 is treated as the default in both places, so those
 * two index checks must stay in step. The screen holds no state of its own, so the caller decides
 * whether it is shown again.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.R
import com.eltenor.app.ui.components.AttendanceAnims
import com.eltenor.app.ui.theme.LocalAppTheme

/**
 * Stateless screen: the only way out is the button at the bottom, which calls onClose directly, so
 * any "seen" flag must be saved by the caller.
 */
@Composable
fun OnboardingScreen(onClose: () -> Unit) {
    // The background, accent, card and text colours below all come from this composition-local
    // theme, so the screen follows whichever theme is active.
    val theme = LocalAppTheme.current
    // The animation at index 4 is the default tick; fall back to the bundled drawable if it is missing
    val previewTick = AttendanceAnims.all.getOrNull(4)?.preview ?: R.drawable.anim_tick_7

    // Scaffold padding is applied before the scroll modifier so content is not laid out under
    // system bars; the 20dp after it scrolls along with the content.
    Scaffold(containerColor = theme.background) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("با تشکر از انتخاب این برنامه برای مدیریت کلاس‌هایتان", color = theme.primary, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text("این برنامه دارای قابلیت‌های متنوعی برای مدیریت کلاس‌ها، ثبت یادداشت، یادآور و تنظیمات اختصاصی برای هر کلاس و هر شاگرد است. مواردی مانند برنامه هفتگی، حضور و غیاب، شهریه و … نیز در نظر گرفته شده است.", fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 22.sp)

            // The card groups the attendance image previews apart from the plain text above and
            // below it.
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = theme.cardBg)) {
                Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                    Text("تصویر پیش‌فرض علامت‌گذاری حضور و غیاب، تصویر تیک است:", fontSize = 13.sp, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(10.dp))
                    // At 72dp the default preview is drawn larger than the 48dp alternatives in
                    // the row below.
                    Image(painterResource(previewTick), contentDescription = "تیک", modifier = Modifier.size(72.dp))
                    Spacer(Modifier.height(12.dp))
                    Text("سایر تصاویر انیمیشنی موجود در تنظیمات:", fontSize = 13.sp, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(8.dp))
                    // The row does not scroll, so SpaceEvenly shares the card's width among all
                    // remaining previews; each one's id serves as its content description.
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                        // Skip the default tick, which is already shown above
                        AttendanceAnims.all.forEachIndexed { idx, anim -> if (idx != 4) Image(painterResource(anim.preview), contentDescription = anim.id, modifier = Modifier.size(48.dp)) }
                    }
                    Spacer(Modifier.height(10.dp))
                    Text("می‌توانید حالت‌های دیگر مثل رنگ، تیک آیکونی، گرادیانت یا این تصاویر انیمیشنی را از تنظیمات به‌عنوان پیش‌فرض خود انتخاب کنید.", fontSize = 13.sp, textAlign = TextAlign.Center)
                }
            }

            // Alpha 0.85 makes this settings note slightly fainter than normal theme text.
            Text("قابلیت تغییر تم، رمزگذاری برنامه، پشتیبان‌گیری و سایر موارد لازم در بخش تنظیمات در دسترس است.", color = theme.text.copy(alpha = 0.85f), fontSize = 13.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            // The primary colour ties the button to the heading colour at the top of the screen.
            Button(onClick = onClose, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = theme.primary)) { Text("متوجه شدم") }
        }
    }
}
