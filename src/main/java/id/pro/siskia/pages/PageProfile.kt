package id.pro.siskia.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.pro.siskia.utils.TokenManager

/**
 * The Profil tab: the saved session's data, and Logout.
 */
@Composable
fun PageProfile(onLogout: () -> Unit) {
    val context = LocalContext.current
    val fields = listOf(
        "Nama" to TokenManager.getNama(context),
        "Username" to TokenManager.getUsername(context),
        "Telepon" to TokenManager.getTelp(context),
        "Email" to TokenManager.getEmail(context),
        "Alamat" to TokenManager.getAlamat(context)
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Profil", color = Color.DarkGray, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        fields.forEach { (label, value) ->
            Column {
                Text(label, color = Color.Gray, fontSize = 12.sp)
                Text(value ?: "-", color = Color(0xFF2A2A2A), fontSize = 16.sp)
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        Button(
            onClick = onLogout,
            modifier = Modifier.fillMaxWidth().height(54.dp),
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6A7AFA), contentColor = Color.White)
        ) {
            Text("Logout")
        }
    }
}
