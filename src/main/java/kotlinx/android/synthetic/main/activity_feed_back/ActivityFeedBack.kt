// The views of activity_feed_back that FeedBackActivity uses, as the Kotlin Android Extensions
// plugin would give them; that plugin cannot run in this build.
package kotlinx.android.synthetic.main.activity_feed_back

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import androidx.appcompat.widget.Toolbar
import com.selnedex.gradienter.R

val Activity.mToolbar: Toolbar get() = findViewById(R.id.mToolbar)
val Activity.brand: EditText get() = findViewById(R.id.brand)
val Activity.typeNo: EditText get() = findViewById(R.id.typeNo)
val Activity.textArea: EditText get() = findViewById(R.id.textArea)
val Activity.submit: Button get() = findViewById(R.id.submit)
val Activity.intansityLine_Group: RadioGroup get() = findViewById(R.id.intansityLine_Group)
val Activity.intansityValue_Group: RadioGroup get() = findViewById(R.id.intansityValue_Group)
val Activity.precise_Group: RadioGroup get() = findViewById(R.id.precise_Group)
val Activity.batteryTime_Group: RadioGroup get() = findViewById(R.id.batteryTime_Group)
val Activity.remote_distan_Group: RadioGroup get() = findViewById(R.id.remote_distan_Group)
