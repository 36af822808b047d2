package app.update

import com.github.kittinunf.fuel.core.Method
import java.lang.reflect.Field
import java.net.HttpURLConnection

// HttpURLConnection 메서드 PATCH 지원을 위한 유틸리티
object HttpMethodUtil {
    /**
     * Only PATCH goes through reflection. Other values use requestMethod, which throws
     * ProtocolException for methods it does not accept.
     */
    fun forceMethod(connection: HttpURLConnection, method: Method) {
        when (method) {
            // PATCH: 표준 HttpURLConnection은 PATCH를 공식 지원하지 않으므로 리플렉션으로 메서드 필드를 덮어씀
            Method.PATCH -> {
                try {
                    // 내부 위임용 delegate 연결이 있을 경우 그 연결에도 적용
                    val delegateField: Field = connection.javaClass.getDeclaredField("delegate")
                    delegateField.isAccessible = true
                    (delegateField.get(connection) as HttpURLConnection?)?.let { forceMethod(it, method) }
                } catch (e: NoSuchFieldException) {}
                // 실제 "method" 필드 강제 변경
                setMethodField(connection, connection.javaClass, method)
            }
            // 일반적인 메서드(get/post/put/delete/head...)는 표준적으로 지원
            else -> connection.requestMethod = method.value
        }
    }

    // 내부적으로 "method" 필드를 리플렉션으로 변경하여 PATCH 메서드 강제 지정
    private fun setMethodField(connection: HttpURLConnection, clazz: Class<*>, method: Method) {
        try {
            val methodField = clazz.getDeclaredField("method")
            methodField.isAccessible = true
            methodField.set(connection, method.value)
        } catch (e: NoSuchFieldException) {
            // 상위 클래스에도 존재할 수 있으므로 재귀 탐색
            if (HttpURLConnection::class.java.isAssignableFrom(clazz.superclass)) {
                setMethodField(connection, clazz.superclass, method)
            }
        }
    }
}
