/*
 * A Compose login screen collects a username and password, posts them as a form to a token
 * endpoint on a background coroutine, and reports the outcome. The button click checks that both
 * fields are non-blank, sets isLoading to disable the button and show a spinner, then calls
 * performLogin on the IO dispatcher. performLogin pulls fields out of the response text by
 * substring matching and returns a LoginResult. Back on the main dispatcher, success passes its
 * seven values to onLoginSuccess and failure shows errorMessage in a toast.
 */
package id.pro.siskia.screen

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import id.pro.siskia.R
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun AuthScreen(
    onLoginSuccess: (token: String?, username: String?, nama: String?, telp: String?, email: String?, alamat: String?, idPx: String?) -> Unit
) {
    // The context is captured during composition so the click handler and coroutine can show
    // toasts later.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Field and loading state are held with remember, so they survive recomposition but reset if
    // the screen leaves composition.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // isLoading is true only between the click and the main-dispatcher callback, and while it is
    // true the disabled button blocks a second concurrent request.
    var isLoading by remember { mutableStateOf(false) }

    // Fungsi untuk menutup keyboard
    val focusManager = LocalFocusManager.current
    // Remembered so the same requester stays attached to the password field across recompositions,
    // which the username field's Next action relies on.
    val passwordFocusRequester = remember { FocusRequester() }

    Scaffold { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
            painter = painterResource(R.drawable.ic_cohort),
            contentDescription = null
        )

            // isPassword is left false here, so the text stays visible and the keyboard shows a
            // Next action.
            AuthInput(
                label = "Username",
                value = username,
                onValueChange = { username = it },
                onNext = { passwordFocusRequester.requestFocus() } // Pindah fokus
            )

            // The focusRequester modifier must be passed to this field, or requestFocus from the
            // username field has no target.
            AuthInput(
                label = "Password",
                value = password,
                onValueChange = { password = it },
                isPassword = true,
                modifier = Modifier.focusRequester(passwordFocusRequester),
                onDone = { focusManager.clearFocus() } // Tutup Keyboard
            )

            Spacer(modifier = Modifier.height(16.dp))

            Button(
                onClick = {
                    if (username.isNotBlank() && password.isNotBlank()) {
                        // Set before launching so the button disables at once, before the IO work
                        // starts.
                        isLoading = true
                        // performLogin blocks on the network, so it runs on IO.
                        scope.launch(Dispatchers.IO) {
                            val result = performLogin(username, password)
                            // The state change, the callback and the Toast run back on Main
                            // because they are UI work and must not run on the IO thread.
                            withContext(Dispatchers.Main) {
                                isLoading = false
                                // isSuccess is true only when performLogin found a non-empty token
                                // and the literal code 200.
                                if (result.isSuccess) {
                                    onLoginSuccess(
                                        result.token, result.username, result.nama,
                                        result.telp, result.email, result.alamat, result.idPx
                                    )
                                } else {
                                    Toast.makeText(context, result.errorMessage, Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                    } else {
                        // isNotBlank rejects input made only of spaces, so no network call is made
                        // for it.
                        Toast.makeText(context, "Username dan Password harus diisi", Toast.LENGTH_SHORT).show()
                    }
                },
                modifier = Modifier.fillMaxWidth().height(54.dp),
                enabled = !isLoading,
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6A7AFA), contentColor = Color.White)
            ) {
                // The spinner replaces the label while loading, and the button keeps its fixed
                // 54dp height.
                if (isLoading) CircularProgressIndicator(color = Color.White, modifier = Modifier.size(24.dp))
                else Text("Login", style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

// Helper untuk membuat Input Field lebih bersih
@Composable
private fun AuthInput(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    isPassword: Boolean = false,
    modifier: Modifier = Modifier,
    onNext: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null
) {
    // isPassword selects both the IME action and which handler fires, Done with onDone or Next
    // with onNext. A null callback makes the action do nothing.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        label = { Text(label) },
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(imeAction = if (isPassword) ImeAction.Done else ImeAction.Next),
        keyboardActions = KeyboardActions(onDone = { onDone?.invoke() }, onNext = { onNext?.invoke() })
    )
}

/**
 * A blocking network call, so callers must run it off the main thread, as AuthScreen does. Every
 * exception is turned into a failed LoginResult instead of propagating.
 */
fun performLogin(username: String, password: String): LoginResult {
    return try {
        val url = URL("https://api.example/ws/token")
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // doOutput must be set before outputStream is requested so that a POST body can be
        // written.
        connection.doOutput = true

        // Kirim Data
        val payload = "x-username=${URLEncoder.encode(username, "UTF-8")}&x-password=${URLEncoder.encode(password, "UTF-8")}"
        // use closes the writer, which flushes the payload before the response is read. Both
        // values are URL-encoded, so a password containing & or = stays one field.
        OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { it.write(payload) }

        // Ambil Response
        val responseString = connection.inputStream.bufferedReader().use { it.readText() }

        // Parsing Manual
        val token = responseString.substringAfter("\"token\":\"", "").substringBefore("\"")
        // Each field stops at the first quote, so a value containing an escaped quote is cut
        // short. An absent or null key yields an empty string.
        val resUsername = responseString.substringAfter("\"username\":\"", "").substringBefore("\"")
        // This follows the token's pattern. For {"nama":"abc","telp":null}, nama becomes abc and
        // telp stays empty, because the null value has no opening quote after the colon.
        val nama = responseString.substringAfter("\"nama\":\"", "").substringBefore("\"")
        val telp = responseString.substringAfter("\"telp\":\"", "").substringBefore("\"")
        val email = responseString.substringAfter("\"email\":\"", "").substringBefore("\"")
        val alamat = responseString.substringAfter("\"alamat\":\"", "").substringBefore("\"")
        // Each match takes the first occurrence anywhere in the body, so an earlier nested object
        // holding the same key would supply the value.
        val idPx = responseString.substringAfter("\"id_px\":\"", "").substringBefore("\"")

        // A missing token is empty. The literal "code":200 check, with no space after the colon,
        // also has to pass to confirm success.
        if (token.isNotEmpty() && responseString.contains("\"code\":200")) {
            // Success is checked first, so a body with a token and code 200 is accepted even if it
            // also contains the wrong-credentials text.
            LoginResult(true, token, resUsername, nama, telp, email, alamat, idPx)
        } else if (responseString.contains("Username atau Password Salah") || responseString.contains("\"code\":201")) {
            // Either the server's wrong-credentials text or a literal code 201 maps to the same
            // fixed message. For example, a body with "code":201 and no token lands here.
            LoginResult(false, errorMessage = "Username atau Password Salah")
        } else {
            // Any other body ends here, such as code 200 without a token or an unknown code.
            LoginResult(false, errorMessage = "Format Response Tidak Dikenali")
        }
    } catch (e: Exception) {
        // HttpURLConnection throws from inputStream for HTTP statuses of 400 and above, so those
        // replies also end here, with the exception message appended.
        LoginResult(false, errorMessage = "Network Error : ${e.message}")
    }
}
