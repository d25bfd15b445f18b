<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>元素导入</title></head>
<body>
<p id="importflag" data-flag="${importflag}">${importflag == '1' ? '导入成功' : '导入失败'}</p>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/element/elementcontroller/imports">
<input type="file" name="file"> <button type="submit">导入</button>
</form>
</body>
</html>
